/*
 * Posts and cancels the incoming-call notification, always under notification id 2. It carries a
 * full-screen intent plus Reject and Answer actions, all of which open the main activity for the
 * device type. The channel is derived from the call's account.
 */
package com.ixsarix.uniphone.phone;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixsarix.uniphone.BoolResourceIds;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniphoneMainSmartPhoneActivity;
import com.ixsarix.uniphone.UniphoneMainTabletActivity;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;

import app.notify.NotificationController;

abstract class CallNotifications {

    /**
     * Uses the same id 2 as showIncomingNotification; does nothing if the notification service is
     * unavailable.
     */
    static void cancelIncomingNotification(Context context) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(2);
        }
    }

    static void showIncomingNotification(final Context context, CcallId callId, CcallInfo inCallInfo) {
        String channelId = NotificationController.channelId(callId.getAccountId(), 2);
        NotificationCompat.Builder inBuilder = new NotificationCompat.Builder(context, channelId);

        inBuilder.setSmallIcon(DrawableRes.ic_phone_in_talk_24dp);
        inBuilder.setContentTitle(inCallInfo.getDisplayName());
        inBuilder.setContentText(context.getString(StringResourceIds.incoming_view_call_state_incoming_call));
        inBuilder.setPriority(2);
        inBuilder.setCategory("call");
        inBuilder.setChannelId(channelId);
        inBuilder.setWhen(System.currentTimeMillis());
        inBuilder.setAutoCancel(true);
        // The IsTablet boolean resource picks which main activity receives the intents.
        Class<?> intentClass = context.getResources().getBoolean(
                BoolResourceIds.IsTablet) ? UniphoneMainTabletActivity.class
                : UniphoneMainSmartPhoneActivity.class;
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 on, an extra flag is added to every PendingIntent created here.
            pendingFlags |= 0x4000000;
        }
        Intent intent = new Intent(context, intentClass);
        intent.setAction(Intent.ACTION_CALL_BUTTON);
        // Request codes 0, 1 and 2 keep the three PendingIntents distinct, because extras do not
        // count when PendingIntents are matched. With FLAG_UPDATE_CURRENT, a shared code would
        // overwrite the earlier extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, pendingFlags );
        inBuilder.setFullScreenIntent(pendingIntent, true /* highPriority */);
        // The one Intent is reused. The full-screen intent is created with no CallAction extra;
        // the extra is then set to Reject and later overwritten with Answer, each before its
        // action's PendingIntent is made.
        intent.putExtra( "CallAction", "Reject" );
        pendingIntent = PendingIntent.getActivity(context, 1, intent, pendingFlags );
        inBuilder.addAction(
                DrawableRes.ic_call_end_24dp, context.getString(StringResourceIds.action_reject_call), pendingIntent );
        intent.putExtra( "CallAction", "Answer" );
        pendingIntent = PendingIntent.getActivity(context, 2, intent, pendingFlags );
        inBuilder.addAction(
                DrawableRes.ic_phone_24dp, context.getString(StringResourceIds.action_answer_call), pendingIntent );

        Notification incomingNotification = inBuilder.build();
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(2, incomingNotification);
        }
    }
}
