/*
 * Mutable holder for one notification's content that NotificationHelper reads when it builds and
 * posts it. The constructor fills defaults: empty strings, a when value of -1 that the helper
 * turns into the current time, the stock chat icon, and no intents, views or flags. The channel id
 * is derived once from the notification id and never changes. Setting RemoteViews switches the
 * helper to its legacy build, which uses only the icon, content intent and views.
 */
package com.ixsarix.uniphone;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.notify.NotificationController;

/**
 * NotificationData - Data holder for Android system notification settings,
 * read by NotificationHelper when the notification is built.
 */
public class NotificationData {

    /**
     * Comes from NotificationController.channelId(0, id) in the constructor; NotificationHelper
     * also uses it as the group key.
     */
    private final String channelId;

    private int notificationId;
    private int flags;
    private int smallIcon;
    /**
     * Set on the builder only when above 0, but always copied onto the finished notification.
     */
    private int number;
    private RemoteViews remoteViews;
    private String tickerText;
    private String contentTitle;
    private String contentText;
    private String subText;
    private String expandedText;
    /**
     * -1 is a sentinel for "use the time of posting".
     */
    private long when;
    private Bitmap largeIcon;
    private PendingIntent deleteIntent;
    private PendingIntent contentIntent;

    /**
     * Supplies resources for setLargeIconResource and the NotificationManager used when posting.
     */
    private final Context context;

    // Construct with default values
    public NotificationData(int id, Context context){
        notificationId = id;
        channelId = NotificationController.channelId(0,id);
        contentTitle ="";
        contentText = "";
        subText = "";
        expandedText = "";
        when = -1;
        smallIcon = android.R.drawable.stat_notify_chat;
        this.context = context;
        deleteIntent = null;
        contentIntent = null;
        number = 0;
        remoteViews = null;
        flags = 0;

    }

    public Context getContext() { return context;}
    public String getSubText() {return subText;}
    public PendingIntent getDeleteIntent() {return deleteIntent;}
    public PendingIntent getContentIntent() { return contentIntent; }
    public Bitmap getLargeIcon() { return largeIcon; }
    public String getChannelId() { return channelId; }
    public int getSmallIcon() {return smallIcon; }
    /**
     * Always high priority, whatever else is set.
     */
    public int getPriority() { return NotificationCompat.PRIORITY_HIGH; }
    public int getNumber() { return number; }
    public int getNotificationId() { return notificationId; }
    public int getFlags() { return flags; }
    public String getContentText() { return contentText; }
    public String getContentTitle() {return contentTitle;}
    public long getWhen() { return when; }
    public String getTicker() { return tickerText; }
    public RemoteViews getRemoteViews() {return remoteViews; }
    /**
     * Non-empty text makes the built notification ongoing.
     */
    String getExpandedText() {return expandedText; }

    // Setters/configurators
    public void setNumber(int n){ number = n;}
    public void setTicker(String text) {
        tickerText = text;
    }
    public void setContentText(String text) { contentText = text;}
    public void setContentTitle(String title){
        contentTitle = title;
    }
    public void setWhen(long time){
        when = time;
    }
    public void setDeleteIntent(PendingIntent intent) { deleteIntent = intent; }
    public void setContentIntent(PendingIntent intent) { contentIntent = intent; }
    public void setSmallIcon(int icon) { smallIcon = icon; }
    /**
     * A non-zero value replaces every flag on the built notification.
     */
    public void setFlags(int fl) { flags = fl; }
    public void setExpandedText(String txt) { expandedText = txt; }

    public void setLargeIconResource(int resId) {
        // Decodes the bitmap right away on the calling thread; BitmapFactory returns null when the
        // resource cannot be decoded.
        largeIcon = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public void setLargeIcon(Bitmap bitmap) { largeIcon = bitmap; }


}
