/*
 * Builds the status bar notification for unseen SMS. notifyMissedSms fetches the unseen
 * conversation from SmsDatabase, wraps it in a MissedSmsItem and, when it has items, passes it to
 * showMissedNotification. That method sets the intent, title, text, count and icon, then hands the
 * builder and the item to a PhotoLoadTask.
 */
package com.ixsarix.uniphone.sms;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;

import app.contacts.PhotoLoadTask;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.NotificationData;
import com.ixsarix.uniphone.NotificationIds;
import com.ixsarix.uniphone.UniPhoneIntents;
import com.ixsarix.uniphone.UniPhoneService;

/**
 * A Class that controls the display of a short sms notification in the status bar
 */
public class MissedSmsNotifier {

    private final UniPhoneService service;

    public MissedSmsNotifier(UniPhoneService service) {
        this.service = service;
    }

    /**
     * Shows a notification for missed sms.
     */
    private void showMissedNotification(MissedSmsItem item) {
        int numMissedCalls = item.getCount();
        // An item with no messages produces no notification.
        if (numMissedCalls == 0)
            return;

        int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From API level 23 on the pending intent is also marked immutable; FLAG_UPDATE_CURRENT
        // keeps an existing matching intent and replaces its extras.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(service,
                0, UniPhoneIntents.createSmsIntent(), intentFlags);

        NotificationData builder =
                new NotificationData(7,
                        service.getApplicationContext());
        builder.setContentIntent(contentIntent);

        int numMissedSms = item.getCount();
        String sTitle;
        // With one message the title is the sender's name; otherwise it is the plural string for
        // the count, so 3 messages use the quantity text formatted with 3.
        if (numMissedSms == 1)
            sTitle = item.getNames();
        else
            sTitle = service.getResources().getQuantityString(NotificationIds.sms_missed, numMissedSms, numMissedSms);

        builder.setContentTitle(sTitle);
        builder.setContentText(item.getMessageBody());
        builder.setNumber(numMissedCalls);
        builder.setFlags(Notification.FLAG_AUTO_CANCEL);
        builder.setTicker("msg");
        builder.setSmallIcon(DrawableRes.ic_sms_missed_24dp);
        // The photo task receives the builder and the item, whose loadPhoto supplies the contact
        // image.
        new PhotoLoadTask(builder).execute(item);
    }

    public long getUnreadSmsCount() {
        return SmsDatabase.getUnreadSmsCount();
    }

    /**
     * Shows the missed sms notification if there are unseen messages.
     */
    public void notifyMissedSms() {
        // A null conversation means there is nothing to show.
        Conversation conversation = SmsDatabase.getUnseenConversations();
        if (conversation != null) {
            MissedSmsItem item = new MissedSmsItem(conversation);
            if (item.getCount() != 0)
                showMissedNotification(item);
        }
    }

}
