package com.ixsarix.uniphone.sms;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixsarix.uniphone.CallScreenView;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.phone.contacts.ContactAvatar;
import com.ixsarix.uniphone.wrappers.Contact;

/**
 * List rows for the recipients of a conversation: avatar and name (the number when there is no
 * name). The row's section-letter label stays empty. Tapping a row dials
 * the recipient's number through the host set with setHost; without a host the rows do nothing.
 */
public class ContactsAdapter extends ArrayAdapter<Contact> {
    private final LayoutInflater inflater;
    private CallScreenView host;

    public ContactsAdapter(Activity activity) {
        // The resource given to the superclass is the same row layout that getView inflates, so
        // ArrayAdapter's own row binding is never used.
        super(activity, LayoutIds.atlas_sms_address_bar_item);
        inflater = LayoutInflater.from(activity);
    }

    public void setHost(CallScreenView host) {
        this.host = host;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound below, click listener included, so a tap never acts on the
        // contact that the row showed before.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(LayoutIds.atlas_sms_address_bar_item, parent, false);
        }
        // The contact is final so that the click listener captures this position's item.
        final Contact contact = getItem(position);
        ContactAvatar avatar = view.findViewById(ViewIds.avatar);
        TextView title = view.findViewById(ViewIds.title);
        TextView label = view.findViewById(ViewIds.label);
        if (contact != null) {
            if (avatar != null) {
                avatar.setAvatar(contact);
            }
            if (title != null) {
                String name = contact.getName();
                // An empty name counts as missing, the same as null, and the number is shown
                // instead.
                title.setText(name == null || name.isEmpty() ? contact.getNumber() : name);
            }
            if (label != null) {
                label.setText(null);
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is read at tap time, so a host set after the rows were built still
                // takes effect.
                if (host != null && contact != null) {
                    host.onDialNumber(contact.getNumber());
                }
            }
        });
        return view;
    }
}
