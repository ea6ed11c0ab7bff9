/*
 * Adapts a Conversation to the MissedCallInfo interface used for notifications: the count is the
 * number of items, the name and photo come from the contact of the first item's address, and the
 * body is the last item's message.
 */
package com.ixsarix.uniphone.sms;

import android.content.Context;
import android.graphics.Bitmap;

import app.notify.MissedCallInfo;

class MissedSmsItem implements MissedCallInfo {
    private final Conversation conversation;
    MissedSmsItem(Conversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public Bitmap loadPhoto(Context context) {
        return conversation.getContact().getContactImageBitmap(context);
    }

    @Override
    public int getCount() {
        return conversation.getItemCount();
    }

    @Override
    public String getNames() {
        return conversation.getContact().getName();
    }

    String getMessageBody() {
        // Stays empty when the conversation has no items.
        String body = "";
        if (conversation.getLastItem() != null)
            body = conversation.getLastItem().getMessage();
        return body;
    }
}
