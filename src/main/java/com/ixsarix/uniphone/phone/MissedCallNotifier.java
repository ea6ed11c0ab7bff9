/*
 * Counts new missed calls and turns them into a single missed-call notification under id 4.
 * Depending on the device type and permission 1005, the summary comes either from CallLogQueries
 * or from the system call log. The call log query is filtered to the app's subscription unless
 * interception is on, and falls back to simpler queries when the provider rejects one. Each row
 * becomes a CallLogEntry added to a MissedCallSummary, whose count and names fill the
 * notification; clearing resets the engine count, the call log database count and the
 * notification.
 */
package com.ixsarix.uniphone.phone;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;

import com.ixsarix.uniphone.ContentChangeListener;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.NotificationData;
import com.ixsarix.uniphone.NotificationHelper;
import com.ixsarix.uniphone.NotificationIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneIntents;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.jni.CcallInfoManager;
import com.ixsarix.uniphone.jni.CcallLogDatabase;
import com.ixsarix.uniphone.jni.Csettings;

import app.calllog.CallLogEntry;
import app.calllog.CallLogQueries;
import app.platform.InterceptDelay;
import app.notify.MissedCallInfo;
import app.permission.PermissionHelper;
import app.settings.SettingsStore;
import app.contacts.PhotoLoadTask;

public class MissedCallNotifier {
    private final UniPhoneService service;

    public MissedCallNotifier(UniPhoneService service) {
        this.service = service;
    }

    private void cancelMissedNotification() {
        // The line manager's missed-call notification is cancelled only once InterceptDelay
        // reports elapsed; before that, nothing happens.
        if (InterceptDelay.isElapsed()) {
            service.getLineManager().cancelMissedCallsNotification();
        }
    }

    private void showMissedCallNotification(MissedCallInfo info) {
        // An empty summary posts nothing.
        if (info.getCount() != 0) {
            int pendingFlags = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and later, both PendingIntents also get this extra flag.
                pendingFlags |= 0x4000000;
            }
            //***** Content Intent *****//
            PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
                    UniPhoneIntents.createCallLogIntent(), PendingIntent.FLAG_UPDATE_CURRENT | pendingFlags
            );
            //***** Content Intent on delete *****//
            PendingIntent deleteIntent = PendingIntent.getActivity(service, 0,
                    UniPhoneIntents.createDismissCallLogIntent(), PendingIntent.FLAG_UPDATE_CURRENT | pendingFlags
            );

            // Id 4 is the one clearMissedCalls cancels.
            NotificationData missedBuilder = new NotificationData(4,
                    service.getApplicationContext());
            missedBuilder.setContentIntent(contentIntent);
            missedBuilder.setDeleteIntent(deleteIntent);

            int count = info.getCount();
            // count is passed twice: once to pick the plural form and once as the format argument,
            // so 3 gives the plural text with 3 in it.
            missedBuilder.setContentTitle(service.getResources().getQuantityString(NotificationIds.missed_calls,
                    count, count));
            missedBuilder.setContentText(info.getNames());
            missedBuilder.setFlags(Notification.FLAG_AUTO_CANCEL);
            missedBuilder.setSmallIcon(DrawableRes.ic_call_missed_24dp);
            if (!SettingsStore.getInstance().isBadgeHidden(service)) {
                missedBuilder.setNumber(info.getCount());
            }
            // The notification is not posted here; the builder and summary are handed to
            // PhotoLoadTask.
            PhotoLoadTask task = new PhotoLoadTask(missedBuilder);
            task.execute(info);
        }
    }

    private MissedCallSummary loadRecentCallLog() {
        MissedCallSummary info = new MissedCallSummary();

        // Columns are read by position: 0 is the number and 1 the date.
        String[] protection = {CallLog.Calls.NUMBER,
                CallLog.Calls.DATE};

        Cursor callCursor = service.getContentResolver()
                .query(CallLog.Calls.CONTENT_URI, protection,
                        "new= 1 and type=3",
                        null, CallLog.Calls.DEFAULT_SORT_ORDER);
        if (callCursor != null) {
            while (callCursor.moveToNext()) {
                String number = callCursor.getString(0);
                long callDate = callCursor.getLong(1);
                // This query has no account column, so every entry gets an empty subscription id.
                final CallLogEntry entry =  new CallLogEntry("", number, callDate, 0L);
                entry.setType(1);
                info.addCall(entry);
            }
            callCursor.close();
        }

        return info;
    }

    public void clearMissedCalls(ContentChangeListener contentChangeListener) {

        if ( UniPhoneService.isEngineReady()) {
            // The engine counter is reset only when the engine is ready; the database counter and
            // notification id 4 are cleared in every case.
            CcallInfoManager.clearNrOfMissedCalls();
        }
        CcallLogDatabase.clearNrOfMissedCalls(service);
        NotificationHelper.cancelNotification(service, 4);
    }

    @SuppressLint("MissingPermission")
    public int getMissedCallSummary() {
        MissedCallSummary info;
        // Same source choice as notifyMissedCalls, but only the count is returned and no
        // notification is touched.
        if (FeatureManager.isUnrestrictedDevice(service) || !PermissionHelper.arePermissionsGranted(service, 1005)) {
            info = CallLogQueries.getNewCalls();
        } else {
            info = loadCallLog();
        }
        return info.getCount();
    }

    @SuppressLint("MissingPermission")
    @TargetApi(23)
    public MissedCallSummary loadCallLog(){
        Cursor callCursor = null;
        MissedCallSummary info = new MissedCallSummary();
        // Without permission 1005, an empty summary with count 0 is returned.
        if ( PermissionHelper.arePermissionsGranted(service, 1005)) {
            ContentResolver contentResolver = service.getContentResolver();

            String[] protection = {CallLog.Calls.NUMBER,
                    CallLog.Calls.DATE,
                    CallLog.Calls.PHONE_ACCOUNT_ID};

            try {
                // With interception on, the subscription filter is left out; otherwise rows must
                // match the subscription_id string resource.
                if ( Csettings.isInterceptEnabled(service) ) {
                    callCursor = contentResolver.query(CallLog.Calls.CONTENT_URI, protection,
                            "new= 1 and type=3",
                            null, CallLog.Calls.DEFAULT_SORT_ORDER);
                } else {
                    try {
                        String query = "new= 1 and type=3 AND subscription_id='" +
                                service.getString(StringResourceIds.subscription_id) + "'";
                        callCursor = contentResolver.query(CallLog.Calls.CONTENT_URI, protection,
                                query, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                    } catch ( IllegalArgumentException err) {
                        // *** Retry without the subscription filter
                        callCursor = contentResolver.query(CallLog.Calls.CONTENT_URI, protection,
                                "new= 1 and type=3",
                                null, CallLog.Calls.DEFAULT_SORT_ORDER);

                    }
                }
                if (callCursor != null) {
                    while (callCursor.moveToNext()) {
                        // Index 2 is PHONE_ACCOUNT_ID, the third projected column, stored as the
                        // entry's subscription id.
                        String subscriptionId = callCursor.getString(2);
                        String number = callCursor.getString(0);
                        long callDate = callCursor.getLong(1);
                         final CallLogEntry entry =  new CallLogEntry(subscriptionId, number, callDate, 0L);
                        entry.setType(1);
                        info.addCall(entry);
                    }
                    callCursor.close();
                }
            } catch (IllegalArgumentException err) {
                // *** Fall back to a query without the 'subscription_id' column
                if (callCursor != null)
                    callCursor.close();
                // info is replaced, so any entries read before the exception are dropped and the
                // rows come from loadRecentCallLog instead.
                info = loadRecentCallLog();
            }
        }

        return info;
    }

    @SuppressLint("MissingPermission")
    public void notifyMissedCalls() {
        MissedCallInfo info;
        // On unrestricted devices, or without permission 1005, the summary from CallLogQueries is
        // shown as is, with no comparison against the engine count.
        if (FeatureManager.isUnrestrictedDevice(service) || !PermissionHelper.arePermissionsGranted(service, 1005)) {
            info = CallLogQueries.getNewCalls();
        } else {
            info = loadCallLog();
            int nrOfMissedCalls = com.ixsarix.uniphone.jni.CcallInfoManager.getNrOfMissedCalls();
            // If the call log holds more calls than the engine counts, the current notification is
            // cancelled before rebuilding; for example, log 3 and engine 2 cancels and then shows
            // 3. An engine count of 0 or less returns after that check, so nothing new is shown.
            if ( info.getCount() > nrOfMissedCalls)
                cancelMissedNotification();
            if (nrOfMissedCalls <= 0)
                return;
        }

        showMissedCallNotification(info);
    }
}
