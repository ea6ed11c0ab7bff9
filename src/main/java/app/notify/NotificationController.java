/*
 * Builds, shows and cancels the service's notifications (call in progress, line status, missed
 * calls, SMS, configuration, update and error notices) and keeps per-SIM-slot notification
 * channels in line with each slot's settings. It also pushes an unread count to the launcher icon
 * badge. Requests come in through postNotification to show something, or through
 * handleNotificationEvent to clear it. Both finish in updateBadgeCount, which re-reads the missed
 * call or unread SMS count, forwards it to the UI tab and then hands a total to updateBadge.
 * updateBadge picks a manufacturer-specific delivery path from Build.MANUFACTURER. The last call
 * notification and the last incoming SMS are kept in fields so later events can refresh or post
 * them.
 */
package app.notify;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.ixsarix.uniphone.AppResources;
import com.ixsarix.uniphone.ContentChangeListener;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.NotificationIds;
import com.ixsarix.uniphone.BoolResourceIds;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniphoneMainSmartPhoneActivity;
import com.ixsarix.uniphone.UniphoneMainTabletActivity;
import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.NotificationData;
import com.ixsarix.uniphone.NotificationHelper;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.phone.MissedCallNotifier;
import com.ixsarix.uniphone.sms.SmsDatabase;
import com.ixsarix.uniphone.sms.MissedSmsNotifier;
import com.ixsarix.uniphone.wrappers.CcallInfo;
import com.ixsarix.uniphone.wrappers.Contact;

import app.badge.BadgeUris;
import app.codec.AudioController;
import app.contacts.ContactsLookup;
import app.permission.ContactsManager;
import app.permission.PermissionHelper;
import app.settings.AccountSettings;
import app.settings.SettingsStore;
import app.settings.SimController;
import app.sms.SmsMessage2;

import app.platform.DeviceChecks;

import app.provisioning.ProvisioningSettings;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Implements ContentChangeListener so onContentChanged can turn content change events into a
 * missed call clear, but the constructor registers it only on devices FeatureManager does not
 * report as unrestricted.
 */
public class NotificationController  implements ContentChangeListener {

    private final UniPhoneService service;
    /**
     * Source of missed call data: it loads the call log, clears and notifies missed calls, and
     * supplies the count that updateBadgeCount puts on the badge.
     */
    private final MissedCallNotifier callManager;
    /**
     * Source of unread SMS data: it posts the missed SMS notification and supplies the unread
     * count read in updateBadgeCount.
     */
    private final MissedSmsNotifier smsManager;
    /**
     * Last call notification built by showCallNotification; postNotification(5) reuses it to swap
     * icons when the audio route changes, and handleNotificationEvent(5) sets it back to null.
     */
    private NotificationData callNotification = null;
    /**
     * Last SMS passed to setPendingMessage; it stays set after posting, so a later
     * postNotification(11, ...) shows the same message again.
     */
    private SmsMessage2 pendingMessage = null;
    /**
     * Static, so it is shared by every instance and by the static insertBadgeRecord, which creates
     * it lazily if the constructor did not.
     */
    private static AsyncQueryHandler insertHandler;
    /**
     * Cached missed call count, kept so the combined badge can be rebuilt when only the SMS side
     * changes.
     */
    private int missedCalls = 0;
    /**
     * Cached unread SMS count, the counterpart of missedCalls for rebuilding the combined badge.
     */
    private int unreadSms = 0;
    /**
     * Starts true so the first zero-count update still sends a clearing badge; once updateBadge
     * returns false, later zero counts with forceShow false send nothing.
     */
    private boolean badgeShown = true;

    @SuppressLint("HandlerLeak")
    public NotificationController(UniPhoneService service) {
        this.service = service;
        this.callManager = new MissedCallNotifier(service);
        this.smsManager = new MissedSmsNotifier(service);
        // Only devices that are not unrestricted get content change callbacks, so onContentChanged
        // never runs on unrestricted ones.
        if (!FeatureManager.isUnrestrictedDevice(service)) {
            service.registerContactListener(this);
        }
        // Pre-creates the async insert handler where the device uses a badge provider; the
        // completion callback is empty because nothing waits on the insert result.
        if (DeviceChecks.usesBadgeProvider()) {
            insertHandler = new AsyncQueryHandler(service.getContentResolver()) {
                @Override
                protected void onInsertComplete(int token, Object cookie, Uri uri) {
                }
            };
        }
    }

    /**
     * Forces a zero count out even when no badge is known to be showing; the return value is
     * dropped, so no instance's badgeShown flag changes.
     */
    public static void clearBadge(Context context) {
        updateBadge(context, 0, true);
    }

    /**
     * Builds one channel for an event type with settings fixed per type and registers it with the
     * platform. Re-registering an existing channel id does not reset importance, vibration or
     * badge choices the platform already stores, so these settings mostly take effect on first
     * creation.
     */
    private void createChannel(
            Context context, NotificationManager nm,
            int accountNumber , int eventId, String groupId,
            int lockScreenVisibility) {

        // Events that map to the same id share one channel; for example, 7 and 11 both give
        // "N_Sms", so creating the channel for 7 also serves 11.
        String channelId = channelId(accountNumber, eventId);
        NotificationChannel channel;
        // Event types not listed fall to default and return without creating anything.
        switch (eventId) {
            case 2:
                channel = new NotificationChannel(
                        channelId,
                        context.getString(StringResourceIds.incoming_call_notification_channel_name),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setLockscreenVisibility(lockScreenVisibility);
                channel.enableLights(true);
                channel.setShowBadge(false);
                channel.enableVibration(true);
                channel.setGroup(groupId);
                break;
            case 4:
                channel = new NotificationChannel(
                        channelId,
                        context.getString(StringResourceIds.missed_call_notification_channel_name),
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setLockscreenVisibility(lockScreenVisibility);
                channel.enableLights(true);
                // The badge flag follows the hide-missed-call-badge setting as read at creation
                // time.
                channel.setShowBadge(!SettingsStore.getInstance().hideMissedCallBadge(context));
                channel.enableVibration(false);
                channel.setGroup(groupId);
                break;
            case 7:
            case 11:
                channel = new NotificationChannel(
                        channelId,
                        context.getString(StringResourceIds.sms_notification_channel_name),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setLockscreenVisibility(lockScreenVisibility);
                channel.enableLights(true);
                channel.setShowBadge(true);
                channel.enableVibration(true);
                channel.setGroup(groupId);
                break;
            case 9:
                channel = new NotificationChannel(
                        channelId,
                        context.getString(StringResourceIds.payment_notification_channel_name),
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setLockscreenVisibility(lockScreenVisibility);
                channel.enableLights(true);
                channel.setShowBadge(false);
                channel.enableVibration(true);
                channel.setGroup(groupId);
                break;
            case 3:
            case 5:
                channel = new NotificationChannel(
                        channelId,
                        context.getString(StringResourceIds.line_status_notification_channel_name),
                        NotificationManager.IMPORTANCE_LOW);
                channel.setLockscreenVisibility(lockScreenVisibility);
                channel.enableLights(false);
                channel.setShowBadge(false);
                channel.enableVibration(false);
                // A null sound makes line status updates silent on top of their low importance.
                channel.setSound(null, null);
                channel.setGroup(groupId);
                break;
            // The configuration channel gets neither a lock screen visibility nor a group, because
            // its id "Config" is the same for every account.
            case 8:
            case 10:
                channel = new NotificationChannel(
                        channelId,
                        context.getString(StringResourceIds.configuration_notification_channel_name),
                        NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(true);
                channel.setShowBadge(false);
                channel.enableVibration(true);
                break;
            // The network status channel keeps a per-account id but is not put into the account
            // group.
            case 6:
                channel = new NotificationChannel(
                        channelId,
                        context.getString(StringResourceIds.network_status_notification_channel_name),
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(ColorResources.negativeColor);
                channel.setShowBadge(false);
                channel.enableVibration(false);
                channel.setSound(null, null);
                break;
            default:
                return;
        }

        nm.createNotificationChannel(channel);
    }

    /**
     * Exceptions from the delete are swallowed, so removing a channel that never existed does not
     * interrupt updateAccountChannels.
     */
    private void deleteChannel(NotificationManager nm, int accountNumber , int eventId) {
        String channelId = channelId(accountNumber, eventId);
        try  {
            nm.deleteNotificationChannel(channelId);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Maps an event type to a channel id of the form "<account>_<kind>"; for example, channelId(1,
     * 4) gives "1_MissedCall". Types 8 and 10 return "Config" whatever the account, and unknown
     * types return an empty string.
     */
    public static String channelId(int accountNumber, int eventId) {
        switch (eventId) {
            case 2:
                return accountNumber + "_" + "IncomingCall";
            case 4:
                return accountNumber + "_" + "MissedCall";
            case 7:
            case 11:
                return accountNumber + "_" + "Sms";
            case 9:
                return accountNumber + "_" + "Payment";
            case 3:
            case 5:
                return accountNumber + "_" + "Line";
            case 8:
            case 10:
                return "Config";
            case 6:
                return accountNumber + "_" + "Error";
            default:
                return "";
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private int lockScreenVisibility(ContentResolver resolver) {
        int result;
        int showContent = Settings.Secure.getInt(resolver,
                "lock_screen_allow_private_notifications", -1);
        int visibility = Settings.Secure.getInt(resolver,
                "lock_screen_show_notifications", -1);
        if (showContent > 0 && visibility > 0) {
            result = Notification.VISIBILITY_PUBLIC;
        } else {
            result = Notification.VISIBILITY_SECRET;
        }

        return result;
    }

    /**
     * Sends the count as a launcher broadcast carrying the package, the count and the launcher
     * activity class from PermissionHelper.
     */
    private static void sendLauncherCount(Context context, int count) {
        Intent intent = new Intent("com.anddoes.launcher.COUNTER_CHANGED");
        intent.putExtra("package", context.getPackageName());
        intent.putExtra("count", count);
        intent.putExtra("class", PermissionHelper.getLauncherName());
        context.sendBroadcast(intent);
    }

    /**
     * Same badge-count broadcast as sendBadgeCount, plus a second "vip" count that is always 0.
     */
    private static void sendBadgeCountWithVip(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", PermissionHelper.getLauncherName());
        intent.putExtra("badge_vip_count", 0);
        context.sendBroadcast(intent);
    }

    /**
     * Sends two broadcasts with the same count. The component extra is added only when the package
     * has a launch intent, and any exception is swallowed so a missing receiver path does not
     * break the badge update.
     */
    private static void sendHtcBadge(Context context, int count) {
        try {
            Intent intent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
            Intent intent2 = new Intent("com.htc.launcher.action" + "" + "" + ".UPDATE_SHORTCUT");
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null) {
                ComponentName componentName = launchIntent.getComponent();
                intent.putExtra("com.htc.launcher.extra.COMPONENT", componentName);
            }
            intent.putExtra("com.htc.launcher.extra.COUNT", count);
            intent2.putExtra("packagename", context.getPackageName());
            intent2.putExtra("count", count);
            context.sendBroadcast(intent);
            context.sendBroadcast(intent2);
        } catch (Exception e) {
        }
    }

    /**
     * Passes the count through a launcher content provider call in a Bundle; exceptions are
     * ignored so devices without that provider are not affected.
     */
    private static void sendHuaweiBadge(Context context, int count) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package", context.getPackageName());
            bundle.putString("class", PermissionHelper.getLauncherName());
            bundle.putInt("badgenumber", count);
            context.getContentResolver().call(
                    Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, bundle);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the count through the delivery path for this manufacturer and returns whether a badge
     * is now expected to be visible. A count of 0 with forceShow true sends 0 and returns false. A
     * count of 4 on a recognised manufacturer sends 4 and returns true. An unrecognised
     * manufacturer sends nothing and returns false.
     */
    private static boolean updateBadge(Context application, int count, boolean forceShow) {
        // With nothing to show and no badge to clear there is nothing to send, which stops
        // repeated zero broadcasts once the badge is known to be hidden.
        if (count <= 0 && !forceShow) {
            return false;
        }
        // Locale.ENGLISH keeps the uppercasing independent of the device language, so the case
        // labels match on every locale.
        final String manufacturer = Build.MANUFACTURER.toUpperCase(Locale.ENGLISH);
        // Each recognised manufacturer string maps to exactly one delivery method; unlisted
        // manufacturers get no badge.
        switch (manufacturer) {
            case "SAMSUNG":
                sendBadgeCountLegacy(application, count);
                break;
            case "LGE":
                sendBadgeCount(application, count);
                break;
            case "HUAWEI":
                {
                    // Matches Build.DEVICE, uppercased the same way; the listed devices send
                    // nothing and return forceShow, so the caller's shown flag stays as it was.
                    final String model = Build.DEVICE.toUpperCase(Locale.ENGLISH);
                    switch (model) {
                        case "ANGLER":
                        case "HNKIW-Q":
                        case "HWY221-U":
                        case "HWY511-U":
                        case "HWY520-U":
                        case "HWY635":
                            return forceShow;
                    }
                    sendHuaweiBadge(application, count);
                }
                break;
            case "HTC":
                sendHtcBadge(application, count);
                break;
            case "APEX":
                sendLauncherCount(application, count);
                break;
            case "SONY":
                insertBadgeRecord(application, count);
                break;
            case "XIAOMI":
                sendMiuiBadge(application, count);
                break;
            case "ASUS":
                sendBadgeCountWithVip(application, count);
                break;
            // No known delivery method applies, so the caller records the badge as not shown.
            default:
                return false;
        }
        // Reports true only for a positive count, so a forced clear with 0 leaves the caller's
        // flag false.
        return count > 0;
    }

    /**
     * Standard badge-count broadcast with the count, the package name and the launcher activity
     * class.
     */
    private static void sendBadgeCount(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", PermissionHelper.getLauncherName());
        context.sendBroadcast(intent);
    }

    /**
     * Sends the same three extras on the same action as sendBadgeCount.
     */
    private static void sendBadgeCountLegacy(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", PermissionHelper.getLauncherName());
        context.sendBroadcast(intent);
    }

    @SuppressLint("HandlerLeak")
    private static void insertBadgeRecord(Context context, int count) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("badge_count", count);
            cv.put("package_name", context.getPackageName());
            cv.put("activity_name", PermissionHelper.getLauncherName());
            // Creates the shared handler here when the constructor did not, for example when
            // usesBadgeProvider was false or this runs from the static clearBadge before any
            // controller exists.
            if (insertHandler == null) {
                insertHandler = new AsyncQueryHandler(context.getContentResolver()) {
                    @Override
                    protected void onInsertComplete(int token, Object cookie, Uri uri) {
                    }
                };
            }
            // Token 0 and a null cookie are enough because the completion callback does nothing.
            insertHandler.startInsert(0, null, BadgeUris.badgeUri, cv);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * First tries to set a "messageCount" field on a platform class found by reflection. If any
     * step of that path throws, it falls back to a message-update broadcast.
     */
    private static void sendMiuiBadge(Context context, int count) {
        // A zero count becomes an empty string so the badge text is blanked; for example, count 3
        // gives "3".
        String extraText = String.valueOf(count == 0 ? "" : count);
        try {
            Object miuiNotification = Class.forName("android.app.MiuiNotification").newInstance();
            Field field = miuiNotification.getClass().getDeclaredField("messageCount");
            field.setAccessible(true);
            // The field is tried first with the text form and then with the int if the field
            // rejects a String.
            try {
                field.set(miuiNotification, extraText);
            } catch (Exception e) {
                field.set(miuiNotification, count);
            }
        } catch (Exception e) {
            Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            localIntent.putExtra("android.intent.extra.update_application_component_name", context.getPackageName() + "/" + PermissionHelper.getLauncherName());
            localIntent.putExtra("android.intent.extra.update_application_message_text", extraText);
            context.sendBroadcast(localIntent);
        }
    }

    //// ContentChangeListener implementation

    @Override
    @SuppressLint("MissingPermission")
    public void onContentChanged(int event, boolean selfChange, Uri uri) {
        // Only event 1 is handled; every other event is ignored.
        switch (event) {
            case 1:
                // The call log is queried only when permission group 1005 is granted, because the
                // || short-circuits. If that permission is missing, or the query returns no rows,
                // restricted devices clear the missed call state through event 4.
                if ((!PermissionHelper.arePermissionsGranted(service, 1005) || callManager.loadCallLog().getCount() == 0)
                        && !FeatureManager.isUnrestrictedDevice(service)) {
                    handleNotificationEvent(4);
                }
                break;
        }
    }


    //// Notification Operations

    @SuppressLint("SwitchIntDef")
    public void handleNotificationEvent(int notificationType) {
        // Clears the notification for a type and then refreshes the badge for it; types without a
        // case still reach updateBadgeCount.
        switch (notificationType) {
            case 7:
                // Marks all SMS as seen and then falls through on purpose, so type 7 also cancels
                // its notification like 6 and 8.
                SmsDatabase.markAllSeen();
                // no break
            case 6:
            case 8:
                NotificationHelper.cancelNotification(service, notificationType);
                break;
            case 5:
                NotificationHelper.cancelNotification(service, notificationType);
                // Dropping the stored call notification stops postNotification(5) from re-showing
                // a call that has been cancelled.
                callNotification = null;
                break;
            case 4:
                // Missed calls are cleared through the call notifier, which receives this
                // controller, instead of by cancelling a notification here.
                callManager.clearMissedCalls(this);
                break;
        }
        // Runs for every type; only 4 and 7 change the badge, so clearing missed calls or SMS
        // updates the counts right away.
        updateBadgeCount(notificationType);
    }

    /**
     * Reports whether the user allows notifications of this type. From API 26 this is decided by
     * the channel; on API 24 and 25 by the app-wide switch; below that it is always true.
     */
    public boolean areNotificationsEnabled(int notificationId) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            NotificationManager nm = (NotificationManager)
                    service.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                NotificationChannel channel =
                        nm.getNotificationChannel(channelId(0, notificationId));
                if (channel != null) {
                    result = channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
                } else {
                    UniPhoneLog.w("NotificationManager", "Could not find Notification Channel for Primary Account with eventId: " + notificationId);
                    // A missing channel counts as disabled, so nothing is posted before
                    // updateAccountChannels has created the channels for slot 0.
                    result = false;
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager nm = (NotificationManager)
                    service.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // Before channels existed, the app-wide notification switch is the only user
                // setting to consult.
                result = nm.areNotificationsEnabled();
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Creates or refreshes the channel group and channels for one SIM slot on API 26 and later.
     * The group is named with the slot's formatted number, and the SMS and payment channels are
     * created or deleted to match the current settings.
     */
    public void updateAccountChannels(Context context, int slotNo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager)
                    service.getSystemService(Context.NOTIFICATION_SERVICE);
            SimController settings = SettingsStore.getInstance();
            // Nothing happens when there are no slots or the notification service is unavailable;
            // a slot index with no settings is skipped further down.
            if (nm != null && settings.getSlotCount() > 0) {
                AccountSettings accountSettings = settings.getSlotAt(slotNo);
                if (accountSettings != null) {
                    // Lock screen visibility is read once and applied to every channel created in
                    // this call.
                    int lockScreenVisibility = lockScreenVisibility(context.getContentResolver());
                    // The group id depends only on the slot number, for example "Account1", so
                    // repeat calls update the same group.
                    String groupId = "Account" + slotNo;
                    String accountName = accountSettings.getFormattedNumber(context);
                    nm.createNotificationChannelGroup(
                            new NotificationChannelGroup(groupId, accountName));
                    createChannel(context, nm, slotNo, 5, groupId,
                            lockScreenVisibility);
                    createChannel(context, nm, slotNo, 2, groupId,
                            lockScreenVisibility);
                    createChannel(context, nm, slotNo, 4, groupId,
                            lockScreenVisibility);
                    // The SMS channel exists only while settings report a connection, and is
                    // deleted otherwise so it disappears from the system settings screen.
                    if (settings.isConnected()) {
                        createChannel(context, nm, slotNo, 7, groupId,
                                lockScreenVisibility);
                    } else {
                        deleteChannel(nm, slotNo, 7);
                    }
                    // The payment channel follows the slot's payment flag in the same
                    // create-or-delete way.
                    if (accountSettings.isPaymentEnabled()) {
                        createChannel(context, nm, slotNo, 9, groupId,
                                lockScreenVisibility);
                    } else {
                        deleteChannel(nm, slotNo, 9);
                    }
                    createChannel(context, nm, slotNo, 6, groupId,
                            lockScreenVisibility);
                    // The configuration channel is created only for slot 0 because its id "Config"
                    // is shared by all slots.
                    if (slotNo == 0) {
                        createChannel(context, nm, slotNo, 8, groupId,
                                lockScreenVisibility);
                    }
                }
            }
        }
    }

    @SuppressLint("SwitchIntDef")
    public void showCallNotification(int state, CcallInfo callInfo) {
        // Tapping the notification opens the tablet or the phone main activity, as chosen by the
        // IsTablet boolean resource.
        Intent i = new Intent(service, service.getResources().getBoolean(BoolResourceIds.IsTablet) ?
                UniphoneMainTabletActivity.class : UniphoneMainSmartPhoneActivity.class);
        // FLAG_IMMUTABLE is added only from API 23, the first level where the flag exists.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, i, flags);

        // Built as type 5, the call type that handleNotificationEvent(5) cancels and
        // postNotification(5) refreshes.
        NotificationData builder = new NotificationData(
                5, service.getApplicationContext());
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(DrawableRes.ic_phone_in_talk_24dp);
        if (DeviceChecks.supportsLargeIcon()) {
            builder.setLargeIconResource(DrawableRes.ic_phone_in_talk_48dp);
        }

        boolean isTimerOn = false;
        int messageId;
        // In dual mode most states use VoIP-specific wording; otherwise generic call wording is
        // used, and states 3 and 4 then share the same on-call text.
        switch (state) {
            case 3:
                isTimerOn = true;
                messageId = FeatureManager.isDualMode() ?
                        StringResourceIds.active_view_call_state_voip_active :
                        StringResourceIds.active_view_call_state_on_call;
                break;
            case 4:
                isTimerOn = true;
                messageId = FeatureManager.isDualMode() ?
                        StringResourceIds.onhold_view_call_state_voip_onhold :
                        StringResourceIds.active_view_call_state_on_call;
                break;
            case 7:
                isTimerOn = true;
                messageId = StringResourceIds.transfer_view_call_state_call_transfer;
                break;
            case 6:
                messageId = FeatureManager.isDualMode() ?
                        StringResourceIds.dialing_view_call_state_voip_ringing :
                        StringResourceIds.dialing_view_call_state_outgoing_call;
                break;
            case 5:
                messageId = FeatureManager.isDualMode() ?
                        StringResourceIds.incoming_view_call_state_voip_incoming :
                        StringResourceIds.incoming_view_call_state_incoming_call;
                break;
            case 2:
                messageId = FeatureManager.isDualMode() ?
                        StringResourceIds.dialing_view_call_state_voip_dialing :
                        StringResourceIds.dialing_view_call_state_outgoing_call;
                break;
            default:
                UniPhoneLog.e("NotificationManager", "This call state is not supported by setCallStatusNotification: " + state);
                messageId = 0;
                break;
        }

        String stateString = service.getString(messageId);
        builder.setContentTitle(callInfo.getDisplayName());
        builder.setContentText(stateString);
        builder.setTicker(stateString);
        if (isTimerOn) {
            // Backdates the timestamp to when the call started; for example, a duration of 65
            // seconds gives now minus 65,000 ms.
            builder.setWhen(System.currentTimeMillis() - (callInfo.getDuration() * 1000L));
        } else {
            // -1 marks states without a running call, so no call start time is set.
            builder.setWhen(-1L);
        }

        // The ongoing flag keeps the notification from being swiped away while the call lasts.
        builder.setFlags(Notification.FLAG_ONGOING_EVENT);

        // The icon follows the current audio route, checked in order: Bluetooth headset first,
        // then loudspeaker, then the normal in-call icon. The same order is used when
        // postNotification(5) refreshes the icon.
        AudioController sipService = UniPhoneService.getActiveSipService();
        if (sipService != null) {
            if (sipService.isBluetoothHeadsetConnected()) {
                builder.setSmallIcon(DrawableRes.ic_phone_bluetooth_speaker_24dp);
                if (DeviceChecks.supportsLargeIcon()) {
                    builder.setLargeIconResource(DrawableRes.ic_phone_bluetooth_speaker_48dp);
                }
            } else if (sipService.isLoudSpeakerEnabled()) {
                builder.setSmallIcon(DrawableRes.ic_phone_loud_speaker_24dp);
                if (DeviceChecks.supportsLargeIcon()) {
                    builder.setLargeIconResource(DrawableRes.ic_phone_loud_speaker_48dp);
                }
            } else {
                builder.setSmallIcon(DrawableRes.ic_phone_in_talk_24dp);
                if (DeviceChecks.supportsLargeIcon()) {
                    builder.setLargeIconResource(DrawableRes.ic_phone_in_talk_48dp);
                }
            }
        } else {
            builder.setSmallIcon(DrawableRes.ic_phone_in_talk_24dp);
            if (DeviceChecks.supportsLargeIcon()) {
                builder.setLargeIconResource(DrawableRes.ic_phone_in_talk_48dp);
            }
        }

        // Stored before showing, so a later audio route change can update this same notification.
        callNotification = builder;

        NotificationHelper.showNotification(callNotification);
    }

    /**
     * Keeps the message for type 11 and posts it at once; messageId 0 is passed because type 11
     * does not use it.
     */
    public void setPendingMessage(SmsMessage2 newMessage) {
        pendingMessage = newMessage;
        postNotification(11, 0);
    }

    /**
     * Builds the line status notification (type 3) from the enabled and online flags and returns
     * what NotificationHelper.showNotification gives back. First it cancels any call notification,
     * and when enabled it also clears the network error notification.
     */
    public Notification buildStatusNotification(
            boolean online, boolean enabled, PendingIntent pendingIntent) {
        // Ensure we aren't showing the active call right now
        handleNotificationEvent(5);

        // Dismiss potential error notification
        if (enabled) {
            // A working line makes a pending registration error notice stale, so type 6 is
            // cancelled here.
            handleNotificationEvent(6);
        }

        // Type 3 maps to the silent, low-importance line channel.
        NotificationData builder = new NotificationData(
                3, service.getApplicationContext());
        builder.setContentIntent(pendingIntent);
        builder.setFlags(Notification.FLAG_ONGOING_EVENT);
        String message;
        boolean getEnabled = false;
        if (enabled) {
            // In dual mode the enabled state reads as VoIP ready; otherwise it shows the generic
            // online text with the app name.
            if (FeatureManager.isDualMode()) {
                message = service.getString(StringResourceIds.line_voip_ready);
            } else {
                message = service.getString(StringResourceIds.line_enabled_online,
                        AppResources.getAppName());
            }
            getEnabled = true;
            builder.setSmallIcon(DrawableRes.ic_enabled_24dp);
            // Large icons are set only below API 28 and only where DeviceChecks allows them.
            if (DeviceChecks.supportsLargeIcon() && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                builder.setLargeIconResource(DrawableRes.ic_enabled_48dp);
            }
            builder.setContentTitle(message);
        } else {
            // The first matching reason sets the message: missing permission, needed upgrade, SIM
            // lock, online, VoIP login enabled, and finally disabled. For example, with permission
            // granted, no upgrade, no lock and online true, the ready text is shown with the
            // enabled icon.
            SimController settings = SettingsStore.getInstance();
            ContactsManager cm = PermissionHelper.getPermissionHandler(service);
            // The permission result is compared with PERMISSION_GRANTED, and any other value is
            // passed on so the message can name the problem.
            int result = cm.getRequestCode(service, 1001);
            if (result != PackageManager.PERMISSION_GRANTED) {
                message = cm.getPermissionMessage(service, 1001, result);
            } else if (settings.needsUpgrade()) {
                message = service.getString(StringResourceIds.app_version_to_low_message);
            } else if (settings.isSimLockEnabled()) {
                message = service.getString(StringResourceIds.menu_more_activate_sim_locked_summary);
            } else if (online) {
                if (FeatureManager.isDualMode()) {
                    message = service.getString(StringResourceIds.line_cs_ready);
                } else {
                    message = service.getString(StringResourceIds.line_enabled_online,
                            AppResources.getAppName());
                }
                // Only the online branch marks a not-enabled line as enabled, which selects the
                // green icon below.
                getEnabled = true;
            } else if (settings.isVoipLoginEnabled()) {
                message = service.getString(StringResourceIds.line_enabled_offline,
                        AppResources.getAppName());
            } else {
                message = service.getString(StringResourceIds.line_disabled,
                        AppResources.getAppName());
            }
            builder.setContentTitle(message);
            if (getEnabled) {
                builder.setSmallIcon(DrawableRes.ic_enabled_24dp);
                if (DeviceChecks.supportsLargeIcon() && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    builder.setLargeIconResource(DrawableRes.ic_enabled_48dp);
                }
            } else {
                builder.setSmallIcon(DrawableRes.ic_disabled_24dp);
                if (DeviceChecks.supportsLargeIcon() && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    builder.setLargeIconResource(DrawableRes.ic_disabled_48dp);
                }
            }
        }
        return NotificationHelper.showNotification(builder);
    }

    /**
     * Shorthand for postNotification with messageId 0.
     */
    public void showNotification(int notificationType) {
        postNotification(notificationType, 0);
    }

    @SuppressLint({"SwitchIntDef", "MissingPermission"})
    public void postNotification(int notificationType, int messageId) {
        if (areNotificationsEnabled(notificationType)) {
            switch (notificationType) {
                case 4:
                    // Missed call and missed SMS notifications are built by their notifiers rather
                    // than here.
                    callManager.notifyMissedCalls();
                    break;
                case 7:
                    smsManager.notifyMissedSms();
                    break;
                case 8:
                case 6:
                    {
                        // Open App
                        Intent intent = service.getPackageManager().getLaunchIntentForPackage(
                                service.getPackageName());
                        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            flags |= PendingIntent.FLAG_IMMUTABLE;
                        }
                        PendingIntent pendingIntent = PendingIntent.getActivity(
                                service, 0, intent, flags);
                        NotificationData builder = new NotificationData(
                                notificationType, service.getApplicationContext());
                        builder.setContentIntent(pendingIntent);
                        // Type 8 gets the configuration-changed title and type 6 the registration
                        // error title; both use messageId as the body.
                        int stringResource = notificationType == 8 ?
                                StringResourceIds.config_changed_title : StringResourceIds.voip_registration_error;
                        builder.setContentTitle(service.getString(stringResource));
                        builder.setSmallIcon(DrawableRes.ic_warning_24dp);
                        builder.setContentText(service.getString(messageId));
                        // Auto-cancel removes the notice once the user taps it.
                        builder.setFlags(Notification.FLAG_AUTO_CANCEL);
                        NotificationHelper.showNotification(builder);
                    }
                    break;
                case 10:
                    {
                        // Update App
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                                + service.getPackageName()));
                        intent.setPackage("com.android.vending");
                        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            flags |= PendingIntent.FLAG_IMMUTABLE;
                        }
                        PendingIntent pendingIntent = PendingIntent.getActivity(
                                service, 0, intent, flags);
                        NotificationData builder = new NotificationData(
                                notificationType, service.getApplicationContext());
                        builder.setContentIntent(pendingIntent);
                        builder.setSmallIcon(DrawableRes.ic_info_24dp);
                        builder.setContentTitle(service.getString(StringResourceIds.new_app_version_title));
                        builder.setContentText(service.getString(StringResourceIds.new_app_version_message));
                        builder.setFlags(Notification.FLAG_AUTO_CANCEL);
                        NotificationHelper.showNotification(builder);

                        // After the update notice is posted, the service is also asked to clear
                        // its SMS view.
                        service.clearSmsView();
                    }
                    break;
                case 11:
                    // Does nothing until setPendingMessage has supplied a message.
                    if (pendingMessage != null) {
                        // prepare the notification
                        Intent intent = service.getPackageManager().getLaunchIntentForPackage(
                                service.getPackageName());
                        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            flags |= PendingIntent.FLAG_IMMUTABLE;
                        }
                        PendingIntent pendingIntent = PendingIntent.getActivity(
                                service, 0, intent, flags);
                        NotificationData builder = new NotificationData(
                                notificationType, service.getApplicationContext());
                        builder.setContentIntent(pendingIntent);

                        Contact contact = null;
                        UniPhoneMainTabActivity ui = service.getUiListener();
                        // A contact lookup runs only when the address is non-empty, the UI is
                        // attached and permission group 1006 is granted; otherwise the raw address
                        // is used as the title.
                        if (pendingMessage.getConversation().getAddress().length() > 0
                                && ui != null && PermissionHelper.arePermissionsGranted(ui , 1006)) {
                            contact = ContactsLookup.getContactFromPartialNumber(
                                    pendingMessage.getConversation().getAddress());
                        }

                        // Falls back to the sender address when no contact matched.
                        String name = contact != null ? contact.getName() : pendingMessage.getConversation().getAddress();
                        builder.setContentTitle(name);
                        builder.setSmallIcon(DrawableRes.ic_sms_missed_24dp);

                        builder.setContentText(pendingMessage.getMessage());

                        // show the notification
                        int groupFlag = Notification.FLAG_AUTO_CANCEL;
                        builder.setFlags(groupFlag);
                        NotificationHelper.showNotification(builder);
                    }
                    break;
                case 5:
                    // Update the notification text with the proper icon as the audio
                    // has changed for the call.
                    if (callNotification != null) {
                        // Refreshes the stored call notification's icons for the current audio
                        // route. The large icon is set in every branch here, not only where
                        // DeviceChecks allows it.
                        AudioController sipService = UniPhoneService.getActiveSipService();
                        if (sipService != null) {
                            if (sipService.isBluetoothHeadsetConnected()) {
                                callNotification.setSmallIcon(
                                        DrawableRes.ic_phone_bluetooth_speaker_24dp);
                                callNotification.setLargeIconResource(
                                        DrawableRes.ic_phone_bluetooth_speaker_48dp);
                            } else if (sipService.isLoudSpeakerEnabled()) {
                                callNotification.setSmallIcon(DrawableRes.ic_phone_loud_speaker_24dp);
                                callNotification.setLargeIconResource(DrawableRes.ic_phone_loud_speaker_48dp);
                            } else {
                                callNotification.setSmallIcon(DrawableRes.ic_phone_in_talk_24dp);
                                callNotification.setLargeIconResource(DrawableRes.ic_phone_in_talk_48dp);
                            }
                        } else {
                            callNotification.setSmallIcon(DrawableRes.ic_phone_in_talk_24dp);
                            callNotification.setLargeIconResource(DrawableRes.ic_phone_in_talk_48dp);
                        }

                        // Re-shows the same builder, so the existing call notification is updated
                        // rather than replaced by a new one.
                        NotificationHelper.showNotification(callNotification);
                    }
                    break;

                default:
                    break;
            }
        }
        // Runs even when notifications are disabled, so badge and tab counts stay current without
        // a visible notification.
        updateBadgeCount(notificationType);
    }

    @SuppressLint("SwitchIntDef")
    public void updateBadgeCount(int notificationType) {
        int badgeCount;
        switch (notificationType) {
            case 4:
                // The missed call count comes from the call notifier's summary and is sent to the
                // call log tab.
                badgeCount = callManager.getMissedCallSummary();
                UniPhoneMainTabActivity ui = service.getUiListener();
                if (ui != null) {
                    ui.dispatchTabEvent(ViewIds.Tab_CallLog,
                            NotificationIds.missed_calls, badgeCount);
                } else {
                    // Without an attached UI, this branch returns before touching the launcher
                    // badge or the cached missedCalls.
                    return;
                }
                // When badges are turned off by provisioning, a zero count is sent only if a badge
                // may be showing, and the flag then becomes false.
                if (!ProvisioningSettings.isBadgeEnabled()) {
                    badgeShown =
                            updateBadge(service, 0, badgeShown);
                    return;
                }
                SimController settings = SettingsStore.getInstance();
                // If missed calls are not hidden, the badge shows both counts; for example, 2
                // missed calls and 3 unread SMS give 5.
                if (!settings.hideMissedCallBadge(service)) {
                    missedCalls = badgeCount;
                    int totalBadge = missedCalls + unreadSms;
                    badgeShown = updateBadge(service, totalBadge, badgeShown);
                    return;
                }
                // If missed calls are hidden and the line is not connected, any visible badge is
                // cleared once and then left alone.
                if (!settings.isConnected()) {
                    if (badgeShown) {
                        badgeShown = updateBadge(service, 0, true);
                    }
                    return;
                }
                // If missed calls are hidden and the line is connected, the badge shows only the
                // unread SMS count; missedCalls is not updated in this branch.
                badgeShown = updateBadge(service, unreadSms, badgeShown);
                break;
            case 7:
                // The unread count is narrowed to int before it is cached and sent to the SMS tab.
                unreadSms = (int) smsManager.getUnreadSmsCount();
                UniPhoneMainTabActivity ui2 = service.getUiListener();
                // Unlike the missed call branch, a missing UI does not stop the badge update.
                if (ui2 != null) {
                    ui2.dispatchTabEvent(ViewIds.Tab_SMS,
                            NotificationIds.sms_missed, unreadSms);
                }
                // Same rule as for missed calls: with badges off, clear once if shown, then stop.
                if (!ProvisioningSettings.isBadgeEnabled()) {
                    if (badgeShown) {
                        badgeShown = updateBadge(service, 0, true);
                    }
                    return;
                }
                // Adds the cached missed call count, so an SMS change keeps missed calls on the
                // badge; for example, 3 unread and 2 missed give 5.
                int totalBadge = unreadSms + missedCalls;
                badgeShown = updateBadge(service, totalBadge, badgeShown);
                break;
            // Other notification types leave the badge and the cached counts unchanged.
            default:
                break;
        }
    }
}
