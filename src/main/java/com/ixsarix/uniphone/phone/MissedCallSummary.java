/*
 * Accumulates missed calls into one entry per number while counting every call, and rebuilds a
 * comma-separated name list on each add for the notification text. loadPhoto returns the first
 * number's contact image, or a missed-call icon when no names are recorded.
 */
package com.ixsarix.uniphone.phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.jni.Ccontacts;
import com.ixsarix.uniphone.phone.contacts.ContactLookup;

import java.util.ArrayList;
import java.util.List;

import app.calllog.CallLogEntry;
import app.notify.MissedCallInfo;

public class MissedCallSummary implements MissedCallInfo {
    private final List<CallLogEntry> entries = new ArrayList<>();
    private String names = "";
    /**
     * Counts every added call, duplicates included, so it can exceed the number of entries.
     */
    private int count = 0;

    @Override
    public Bitmap loadPhoto(Context context) {
        if (names.length() > 0) {
            return ContactLookup.lookupContact(context, entries.get(0).getNumber()).getContactImageBitmap(context);
        }

        return BitmapFactory.decodeResource(context.getResources(),
                DrawableRes.ic_call_missed_48dp);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public String getNames() {
        return names;
    }

    public void addCall(CallLogEntry entry) {
        StringBuilder builder = new StringBuilder();
        // The contact name is stored on the entry before it is compared or listed.
        String name = Ccontacts.getContact(entry.getNumber()).getName();
        entry.setDisplayName(name);
        if (entries.size() == 0) {
            builder.append(name);
            entries.add(entry);
        } else {
            boolean add = true;
            // The loop does not stop at a match; it walks every entry to rebuild the whole list,
            // adding a count in parentheses when an entry has more than one child. For example,
            // adding A, A and then B gives "A (2), B" if A's entry then reports 2 children, with
            // count 3.
            for (CallLogEntry existing : entries) {
                if (existing.getNumber().equals(entry.getNumber())) {
                    existing.addCopy(entry);
                    add = false;
                }
                String s = existing.getDisplayName();
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(s);
                int childCount = existing.getChildCount();
                if (childCount > 1) {
                    builder.append(" (");
                    builder.append(childCount);
                    builder.append(")");
                }
            }
            if (add) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(name);
                entries.add(entry);
            }
        }
        names = builder.toString();
        count++;
    }
}
