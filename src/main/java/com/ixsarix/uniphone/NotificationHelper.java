/*
 * Builds, posts and cancels system notifications from NotificationData. showNotification chooses
 * the build path: the NotificationCompat builder when no RemoteViews are set, or a bare legacy
 * Notification carrying only the views, icon and content intent. It then applies any flag override
 * and the count, and posts under the data's notification id, so a repeated id replaces the earlier
 * notification. The built notification is returned whether or not a NotificationManager was found.
 * The two cancel helpers act on the same manager.
 */
package com.ixsarix.uniphone;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Utility class that handles building and managing system notifications.
 * Encapsulates building, showing, and cancelling of notifications in various formats.
 */
public class NotificationHelper {

    /**
     * Cancels all currently active notifications for this application.
     */
    static void cancelAllNotifications(Context context) {
        // getSystemService can return null, so each manager call is guarded.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    /**
     * Cancels a specific notification by its ID.
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(notificationId);
        }
    }

    /**
     * Builds a simple notification using a RemoteViews layout.
     */
    private static Notification buildSimpleNotification(NotificationData notifyData) {
        // The legacy path ignores title, text, channel, priority and intents other than the
        // content intent.
        @SuppressWarnings("deprecation")
        Notification notification = new Notification();
        notification.contentView = notifyData.getRemoteViews();
        notification.icon = notifyData.getSmallIcon();
        notification.contentIntent = notifyData.getContentIntent();

        return notification;
    }

    /**
     * Builds a notification using the NotificationCompat API.
     */
    private static Notification buildNotificationCompat(NotificationData data) {
        // Resolves the -1 sentinel to the current time.
        long timestamp = (data.getWhen() == -1) ? System.currentTimeMillis() : data.getWhen();
        String channelId = data.getChannelId();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(data.getContext(), channelId);

        builder.setSmallIcon(data.getSmallIcon());
        builder.setLargeIcon(data.getLargeIcon());
        builder.setContentTitle(data.getContentTitle());
        builder.setContentText(data.getContentText());
        builder.setPriority(data.getPriority());
        builder.setCategory(data.getTicker());
        // Grouping by channel id keeps notifications on the same channel together.
        builder.setGroup(channelId);
        builder.setWhen(timestamp);

        // A count of 0 or below leaves the builder's number unset.
        if (data.getNumber() > 0) {
            builder.setNumber(data.getNumber());
        }

        String expandedText = data.getExpandedText();
        // Non-empty expanded text makes the notification ongoing and not auto-cancelled, so the
        // user cannot swipe it away.
        if (expandedText.length() > 0) {
            builder.setTicker(expandedText);
            builder.setOngoing(true);
            builder.setAutoCancel(false);
        }

        PendingIntent contentIntent = data.getContentIntent();
        // Sub text is applied only when there is a content intent.
        if (contentIntent != null) {
            String subText = data.getSubText();
            if (subText.length() > 0) {
                builder.setSubText(subText);
            }
            builder.setContentIntent(contentIntent);
        }

        if (data.getDeleteIntent() != null) {
            builder.setDeleteIntent(data.getDeleteIntent());
        }

        return builder.build();
    }

    /**
     * Displays a notification using parameters from the given NotificationData.
     * It chooses between modern or legacy notification builds based on presence of RemoteViews.
     */
    public static Notification showNotification(NotificationData notifyData) {
        Notification notification = (notifyData.getRemoteViews() == null)
                ? buildNotificationCompat(notifyData)
                : buildSimpleNotification(notifyData);

        // Zero keeps the builder's flags. Any other value replaces them all: setting only
        // FLAG_AUTO_CANCEL drops the FLAG_ONGOING_EVENT that setOngoing(true) added.
        if (notifyData.getFlags() != 0) {
            notification.flags = notifyData.getFlags();
        }

        notification.number = notifyData.getNumber();

        NotificationManager nm = (NotificationManager) notifyData.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(notifyData.getNotificationId(), notification);
        }

        return notification;
    }
}
