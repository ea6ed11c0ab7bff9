/*
 * Receives call-state callbacks from the phone engine and fans each one out to the same
 * collaborators: the notification controller, the optional linked phone view, the service's
 * key-event listener, the headset monitor, the keep-awake lock and the audio-route controller.
 * Each state handler passes its own number to updateNotification (dialing 2, active 3, hold 4,
 * ringing 5, terminated 6, answered 7, idle 1), and most pass it to the lock and audio router for
 * VoIP calls. A static pending contact lets a call be requested before the engine is ready;
 * onPhoneReady dials it and handleFailedResult drops it. As a Handler it also runs HandlerEvent
 * objects posted to it, and as an AudioRouteListener it relays route and mute changes to the view.
 */
package com.ixsarix.uniphone.phone;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.analytics.ScreenController;
import app.analytics.VisibilityHandler;
import app.codec.AudioRouteListener;
import app.codec.AudioRouteController;
import app.platform.DeviceChecks;
import headset.CallActiveEvent;
import headset.CallDialingEvent;
import headset.CallOnHoldEvent;
import headset.CallRingingEvent;
import headset.CallsIdleEvent;
import headset.HeadsetMonitor;
import app.network.SipRegisterManager;
import app.notify.NotificationController;
import app.settings.SettingsStore;
import com.ixsarix.uniphone.app.tasks.SmsSendTask;

import com.ixsarix.uniphone.NotificationData;
import com.ixsarix.uniphone.NotificationHelper;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.BoolResourceIds;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.UniphoneMainSmartPhoneActivity;
import com.ixsarix.uniphone.UniphoneMainTabletActivity;
import com.ixsarix.uniphone.event.HandlerEvent;
import com.ixsarix.uniphone.jni.CcellPhone;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.sms.QueuedSmsSender;
import com.ixsarix.uniphone.sms.SmsEventHandler;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;
import com.ixsarix.uniphone.wrappers.CcellPhoneSignal;
import com.ixsarix.uniphone.wrappers.Contact;
import com.ixsarix.uniphone.wrappers.Crssi;
import com.ixsarix.uniphone.wrappers.CrtcpStats;

public class CallQueue extends Handler implements AudioRouteListener {

    private final UniPhoneService service;

    /**
     * Built in the constructor with an expiry value that depends on push provisioning; told about
     * registration success, failure and unbinding.
     */
    private final SipRegisterManager sipRegisterManager;

    private final VisibilityHandler visibilityHandler;

    /**
     * Null until setPhoneView links a view, and it may be unlinked again, so every forward checks
     * it first.
     */
    @Nullable
    private PhoneCallEvents phoneView = null;

    /**
     * Stays null when the monitor cannot be constructed, so each use is null-checked.
     */
    @Nullable
    private HeadsetMonitor headsetMonitor = null;

    private final NotificationController notificationController;

    private final AudioRouteController audioRouteController;

    /**
     * Static, so it is shared by every instance and reachable from callWhenReady without a
     * service; cleared by dialPendingCall, clearPendingCall and the registration-failure path of
     * handleFailedResult.
     */
    private static Contact pendingContact = null;

    /**
     * Latest signal values from updateSignal; they are re-sent to the view after each state
     * change, so a view linked later still gets the last known signal.
     */
    private Crssi rssi = new Crssi();

    private CcellPhoneSignal cellSignal = new CcellPhoneSignal();

    public CallQueue(@NonNull UniPhoneService aService,
                     @NonNull NotificationController notifyController,
                     @NonNull AudioRouteController routeController) {

        service = aService;
        notificationController = notifyController;
        audioRouteController = routeController;

        // The value is 950 when the push-provisioning boolean resource is true and 700 otherwise,
        // and is only passed on to SipRegisterManager.
        int expiryDuration;
        if (service.getResources().getBoolean(BoolResourceIds.provisioning_push_support_enabled)) {
            expiryDuration = 950;
        }
        else {
            expiryDuration = 700;
        }

        sipRegisterManager = new SipRegisterManager(service, expiryDuration, service.getPhoneEngine());
        visibilityHandler = new VisibilityHandler();
        visibilityHandler.setService(service);

        // A failed monitor construction is swallowed, leaving headsetMonitor null rather than
        // aborting the whole queue.
        try {
            headsetMonitor = new HeadsetMonitor(service);
        }
        catch (InstantiationException ignored) { }

        // Registered for route, mute and headset callbacks here; unbindPhoneView removes it again.
        audioRouteController.addListener(this);
    }

    static boolean hasPendingCall() {
        return pendingContact != null;
    }

    /**
     * The contact is cleared after dialling, so a second onPhoneReady does not place the same call
     * twice; the contact type is passed as its string form.
     */
    private void dialPendingCall(Context context) {

        if (pendingContact != null) {
            UniPhoneLog.d("PhoneViewEventHandler", "Performing queued Call to: " + pendingContact);
            Cphone.dialCallIfReady(context, pendingContact.getNumber(), pendingContact.getName(), String.valueOf(pendingContact.getType()), false);
            pendingContact = null;
        }
    }

	/**
	 * Nothing happens unless category 5 notifications are enabled. State 1 or any cellular call id
	 * removes the call notification instead of showing one; for example onCallActive with a
	 * cellular id passes 3, but the cell branch wins and no call notification appears.
	 */
	private void updateNotification(int callState, CcallId callId, CcallInfo callInfo) {

        if (notificationController.areNotificationsEnabled(5)) {
            if (callState == 1)
                notificationController.handleNotificationEvent(5);

            else if (callId.isCellCallId()) {
                notificationController.handleNotificationEvent(5);
                UniPhoneLog.d("PhoneViewEventHandler", "Do not show any UniPhone notification during CS call.");
            }
            else
                notificationController.showCallNotification(callState, callInfo);
        }
	}

    /**
     * The errorMessage argument is a string resource id, resolved with getString for the
     * notification text.
     */
    @SuppressLint("InlinedApi")
    private void showRegistrationError(int errorMessage) {

        UniPhoneLog.v("PhoneViewEventHandler", "setRegistrationErrorNotification");

        final PendingIntent notifyIntent;
        // Tapping the notification opens the tablet or smartphone main activity, chosen by the
        // IsTablet boolean resource.
        @NonNull final Intent tabIntent = new Intent(service,
                service.getResources().getBoolean(BoolResourceIds.IsTablet) ? UniphoneMainTabletActivity.class
                                                                          : UniphoneMainSmartPhoneActivity.class);

        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with request code 0 and updates its
        // extras; FLAG_IMMUTABLE is added from API 23 on.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= PendingIntent.FLAG_IMMUTABLE;

        notifyIntent = PendingIntent.getActivity(service, 0, tabIntent, flags);

        final NotificationData errorNotification = new NotificationData(6, service.getApplicationContext());
        errorNotification.setContentIntent(notifyIntent);
        errorNotification.setContentTitle(service.getString(StringResourceIds.voip_registration_error));
        errorNotification.setSmallIcon(DrawableRes.ic_warning_24dp);
        if (DeviceChecks.isLargeScreen())
            errorNotification.setLargeIconResource(DrawableRes.ic_warning_48dp);

        errorNotification.setContentText(service.getString(errorMessage));
        // Auto-cancel removes the notification once the user taps it.
        errorNotification.setFlags(Notification.FLAG_AUTO_CANCEL);
        NotificationHelper.showNotification(errorNotification);
    }

    private void dismissNotification() {
        notificationController.handleNotificationEvent(5);
    }

    /**
     * The contact is stored before anything else, so every branch below, including the one that
     * only starts the service, leaves it queued for onPhoneReady.
     */
    public static void callWhenReady (@NonNull Context ctx, @NonNull Contact contact) {

        pendingContact = contact;

        UniPhoneLog.d("PhoneViewEventHandler", "CallWhenReady: " + pendingContact.getNumber());

        @Nullable final UniPhoneService myService = UniPhoneService.getInstance();
        // The service is started when no instance exists, when a re-register is due, or when
        // registration is not backing off. Otherwise a running service dials at once only if
        // registration is in progress, and in every other case the contact just waits.
        if (myService == null || SipRegisterManager.isReRegisterDue() || !SipRegisterManager.isBackingOff()) {
            // Start the service so the queued call is dialled once it is ready
            @NonNull final Intent serviceIntent = new Intent(ctx, UniPhoneService.class);
            serviceIntent.putExtra("Command", 0);

            // From API 26 on, a service started from the background must be started with
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ctx.startForegroundService(serviceIntent);

            else
                ctx.startService(serviceIntent);
        }
        else if (SipRegisterManager.isRegistrationInProgress()) {
            // getPhoneManager must return this class, since dialPendingCall is private here.
            myService.getPhoneManager().dialPendingCall(myService);
        }
    }

    public static void clearPendingCall() {
        pendingContact = null;
    }

    @Nullable
    public static Contact getPendingContact() {
        return pendingContact;
    }

    public void onCallActive(CcallId newCallId, CcallInfo newCallInfo, CcallId prevCallId, CcallInfo prevCallInfo) {

        UniPhoneLog.d("PhoneViewEventHandler", "setCallActive");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            UniPhoneLog.d("PhoneViewEventHandler", "Dismiss Fullscreen Notification");
            // The call is no longer ringing, so the full-screen incoming notification posted from
            // API 29 on is withdrawn.
            CallNotifications.cancelIncomingNotification(service);
        }

        updateNotification(3, newCallId, newCallInfo);

        if (phoneView != null) {
            phoneView.onCallActive(newCallId, newCallInfo, prevCallId, prevCallInfo);
            phoneView.updateNetworkStatus(rssi, cellSignal);
        }

        // The key-event listener is replaced on every state change, so headset and key presses act
        // on the current call and state.
        service.setKeyEventListener(new CallActiveEvent(newCallId));

        // The keep-awake lock and audio routing are only driven for VoIP calls; cellular calls
        // leave them untouched.
        if (newCallId.isVoipCallId()) {
            @Nullable final ScreenController lock = service.getKeepAwakeManager();
            if (lock != null)
                lock.onCallStateChanged(3);

            audioRouteController.onCallStateChanged(3, newCallId, newCallInfo);
        }

        new SmsSendTask(service, 0, "call").execute();
    }

    public void onCallDialing(CcallId newCallId, CcallInfo newCallInfo, CcallId prevCallId, CcallInfo prevCallInfo) {

        UniPhoneLog.d("PhoneViewEventHandler", "handleSetCallStateDialing");

        updateNotification(2, newCallId, newCallInfo);

        // Only VoIP calls bring the app forward.
        if (newCallId.isVoipCallId())
            visibilityHandler.bringToForeground(true);

        if (phoneView != null) {
            phoneView.onCallDialing(newCallId, newCallInfo, prevCallId, prevCallInfo);
            phoneView.updateNetworkStatus(rssi, cellSignal);
        }
        else
            UniPhoneLog.d("PhoneViewEventHandler", "No Phone View linked when dialing");

        service.setKeyEventListener(new CallDialingEvent(newCallId));

        // The headset monitor re-reads its state when a call starts dialing or ringing and is
        // reset when calls go idle or VoIP stops.
        if (headsetMonitor != null)
            headsetMonitor.refreshState();

        if (newCallId.isVoipCallId()) {
            final ScreenController lock = service.getKeepAwakeManager();
            if (lock != null)
                lock.onCallStateChanged(2);

            audioRouteController.onCallStateChanged(2, newCallId, newCallInfo);
        }
    }

    public void onCallRinging(CcallId newCallId, CcallInfo newCallInfo, CcallId prevCallId, CcallInfo prevCallInfo, CcallId listeningCallId, CcallInfo listeningCallInfo) {

        if (newCallId.isVoipCallId()) {
            visibilityHandler.bringToForeground(true);
        }

        // The full-screen incoming notification is posted only from API 29 on and only while the
        // app is not in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !VisibilityHandler.isUniPhoneInForeground()) {
            UniPhoneLog.d("PhoneViewEventHandler", "Posting Fullscreen Notification");
            CallNotifications.showIncomingNotification(service, newCallId, newCallInfo);
        }

        if (phoneView != null) {

            // Unlike the other state handlers, the ringing notification is updated only when a
            // view is linked.
            updateNotification(5, newCallId, newCallInfo);

            phoneView.onCallIncoming(newCallId, newCallInfo, prevCallId, prevCallInfo, listeningCallId, listeningCallInfo);
            phoneView.updateNetworkStatus(rssi, cellSignal);
        }

        service.setKeyEventListener(new CallRingingEvent(newCallId));

        if (headsetMonitor != null)
            headsetMonitor.refreshState();

        UniPhoneLog.d("DOE", "Alert-Info is : " + newCallInfo.getRingTone());

        if (newCallId.isVoipCallId()) {
            final ScreenController lock = service.getKeepAwakeManager();
            if (lock != null)
                lock.onCallStateChanged(5);

            audioRouteController.onCallStateChanged(5, newCallId, newCallInfo);
        }

        new SmsSendTask(service, 0, "call").execute();
    }

    public void onVoipStopped() {

        // Marks VoIP as not ready and resets view, key-listener and headset state; the
        // notification and lock are left as they are.
        Csettings.setVoipIsReady(false);

        if (phoneView != null)
            phoneView.resetNqi();

        service.setKeyEventListener(null);

        if (headsetMonitor != null)
            headsetMonitor.resetState();
    }

    @Override
    public void onMicMuteChanged(boolean isMuted) {

        // Copied to a local before the null check, then the view is told before the engine
        // actually mutes the microphone.
        final AudioRouteListener listener = phoneView;
        if (listener != null)
            listener.onMicMuteChanged(isMuted);

        Cphone.muteMic(isMuted);
    }

    public void onCallOnHold(CcallId newCallId, CcallInfo newCallInfo, CcallId prevCallId, CcallInfo prevCallInfo) {

        updateNotification(4, newCallId, newCallInfo);

        if (phoneView != null) {
            phoneView.onCallOnHold(newCallId, newCallInfo, prevCallId, prevCallInfo);
            phoneView.updateNetworkStatus(rssi, cellSignal);
        }

        service.setKeyEventListener(new CallOnHoldEvent(newCallId));

        if (newCallId.isVoipCallId()) {
            final ScreenController lock = service.getKeepAwakeManager();
            if (lock != null)
                lock.onCallStateChanged(4);

            audioRouteController.onCallStateChanged(4, newCallId, newCallInfo);
        }
    }

    public void onPreDialing(boolean outLine, String calledNumber, String accountNumber) {
        UniPhoneLog.d("PhoneViewEventHandler", "handleSetCallStatePreDialing");

        // Nothing is shown unless a view is linked; the CcallInfo is built only from the dialled
        // and account numbers passed in.
        if (phoneView != null) {
            visibilityHandler.bringToForeground(true);

            CcallInfo info = new CcallInfo(calledNumber, 3, calledNumber, "", accountNumber, "", 0L);
            phoneView.onCallPreDial(outLine, info);
        }
    }

    @Override
    public void onAudioRouteChanged(int route, int previousRoute) {
        // The category 5 notification is shown again on every route change before the view hears
        // of it.
        notificationController.showNotification(5);

        if (phoneView != null)
            phoneView.onAudioRouteChanged(route, previousRoute);
    }

    public void onCallTerminated(CcallId newCallId, CcallInfo newCallInfo, CcallId prevCallId, CcallInfo prevCallInfo) {

        updateNotification(6, newCallId, newCallInfo);
        service.setKeyEventListener(new CallDialingEvent(newCallId));

        if (phoneView != null) {
            phoneView.onCallRinging(newCallId, newCallInfo, prevCallId, prevCallInfo);
            phoneView.updateNetworkStatus(rssi, cellSignal);
        }
        else
            service.launchApplication();

        new SmsSendTask(service, 0, "call").execute();
    }

    public void onCallAnswered(CcallId newCallId, CcallInfo newCallInfo, CcallId prevCallId, CcallInfo prevCallInfo) {

        updateNotification(7, newCallId, newCallInfo);

        if (phoneView != null) {
            // The view is told through onCallSwapped with both the new and previous call.
            phoneView.onCallSwapped(newCallId, newCallInfo, prevCallId, prevCallInfo);
            phoneView.updateNetworkStatus(rssi, cellSignal);
        }

        if (newCallId.isVoipCallId()) {
            final ScreenController lock = service.getKeepAwakeManager();
            if (lock != null)
                lock.onCallStateChanged(7);

            audioRouteController.onCallStateChanged(7, newCallId, newCallInfo);
        }
    }

    public void showTransferredNotice(@NonNull CcallInfo callInfo) {

        // An empty name falls back to the number: with name "" and number "100" the toast reads
        // "100" followed by the transferred text.
        String name = callInfo.getName().length() > 0 ? callInfo.getName() : callInfo.getNumber();
        String msg = name + " " + service.getString(StringResourceIds.transfer_view_call_has_been_transferred);

        UiUtilities.showToastText(service, msg);
    }

    public void handleCallsIdle(final boolean cellReady, final boolean voipReady) {

        UniPhoneLog.d("PhoneViewEventHandler", "handleSetCallsIdle(" + cellReady + ", " + voipReady + ")");

        // Readiness is recorded and notifications cleared before the view is touched, whether or
        // not a view is linked.
        Csettings.setVoipIsReady(voipReady);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            UniPhoneLog.d("PhoneViewEventHandler", "Dismiss Fullscreen Notification");
            CallNotifications.cancelIncomingNotification(service);
        }

        dismissNotification();
        // While a contact is queued the view is not told the call ended, and no delayed idle step
        // is posted.
        if (phoneView != null && pendingContact == null) {

            phoneView.onCallEnded();
            service.applyPendingRestart();
            phoneView.updateNetworkStatus(rssi, cellSignal);

            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // looper thread. After 3000 ms the view is re-checked, and it is only sent to the
            // background and shown idle if it is still linked and its call state is 0, so a call
            // started within those 3 seconds keeps the call screen; notification 4 is shown either
            // way.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    UniPhoneLog.d("PhoneViewEventHandler", "handleSetCallsIdle running after a 3000(ms) delay");

                    if (phoneView != null && phoneView.getCallState() == 0) {
                        visibilityHandler.sendPendingToBackground();
                        phoneView.onCallsIdle(cellReady, voipReady);
                    }

                    notificationController.showNotification(4);
                }
            }, 3000);
        }

        service.setKeyEventListener(new CallsIdleEvent());

        if (headsetMonitor != null)
            headsetMonitor.resetState();

        final ScreenController lock = service.getKeepAwakeManager();
        if (lock != null)
            lock.onCallStateChanged(1);

        // No call is left, so the audio router receives null id and info.
        audioRouteController.onCallStateChanged(1, null, null);
        // A SIP setting changed during the call is applied now (SettingsMonitor).
        service.sendBroadcast(new Intent("com.ixsarix.uniphone.CALLS_IDLE").setPackage(service.getPackageName()));
    }

    public void onCallWaiting(CcallId currentCallId, CcallInfo callInfo, CcallId prevCallId, CcallId listeningCallId) {

        // When another call exists (an initialised previous or listening id) a call-waiting tone
        // plays on the voice-call stream at volume 100 for up to 10000 ms; only a lone VoIP call
        // instead starts the SMS send task.
        if (prevCallId.isInitialized() || listeningCallId.isInitialized()) {
            // Play call waiting tone
            ToneGenerator dialNotifyTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 100);
            dialNotifyTone.startTone(ToneGenerator.TONE_SUP_CALL_WAITING, 10000);
        }
        else if (currentCallId.isVoipCallId()) {
            new SmsSendTask(service, 0, "call").execute();
        }
    }

    public void onCallRemoved(CcallId callId) {
        // Currently do nothing.
    }

    /**
     * Order matters: the notification and registration manager are updated first, queued SMS are
     * sent off the calling thread, and a queued call is dialled last.
     */
    public void onPhoneReady(int cellStatus) {

        notificationController.handleNotificationEvent(6);
        sipRegisterManager.onVoipRegistered(cellStatus);

        if (FeatureManager.isSmsOverIp()) {
            // This catch only covers creating and starting the thread; an exception inside run is
            // not caught here.
            try {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        @Nullable final com.ixsarix.uniphone.sms.SmsEventHandler smsHandler = service.getSmsHandler();
                        if (smsHandler != null)
                            QueuedSmsSender.sendQueuedSms(service, smsHandler);
                    }
                }).start();
            }
            catch (Exception oops) {
                UniPhoneLog.e(CallQueue.class.getSimpleName(), oops.getMessage());
            }
        }

        dialPendingCall(service);
    }

    /**
     * Passing null unlinks the view. Once Cphone reports initialised, a call-state refresh runs on
     * a new thread instead of the caller's.
     */
    public void setPhoneView(@Nullable PhoneCallEvents newView) {

        phoneView = newView;

        visibilityHandler.setPhoneView(newView);

        if (Cphone.isInitialized()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Cphone.refreshCallState();
                }
            }).start();
        }
    }

    @Override
    public void onAudioRouteFailed(int route) {
        @Nullable final AudioRouteListener listener = phoneView;
        if (listener != null)
            listener.onAudioRouteFailed(route);
    }

    public void onPhoneEvent(@Nullable UniPhoneMainTabActivity tabActivity) {
        visibilityHandler.setActivity(tabActivity);
    }

    /**
     * Stops route callbacks and unregisters SIP, but leaves phoneView linked.
     */
    public void unbindPhoneView() {
        audioRouteController.removeListener(this);
        sipRegisterManager.unregister();
    }

    public void onCallUpdated(CcallId callId, CcallInfo callInfo, int status, int reason) {
        // Currently do nothing.
    }

    @Override
    public void onHeadsetAvailabilityChanged() {
        if (phoneView != null)
            phoneView.onHeadsetAvailabilityChanged();
    }

    @Override
    public void handleMessage(@NonNull Message message) {
        // Only what 0 carrying a HandlerEvent is dispatched, against this queue; every message
        // still reaches the base Handler.
        if (message.what == 0 && message.obj instanceof HandlerEvent)
            ((HandlerEvent) message.obj).doHandleEvent(this);


        super.handleMessage(message);
    }

    public SipRegisterManager getStatusManager() {
        return sipRegisterManager;
    }

    public void setAudioState(boolean speakerOn, boolean micMuted) {
        if (phoneView != null)
            phoneView.onAudioStateChanged(speakerOn, micMuted);
    }

    public void setSpeakerOn(boolean isSpeakerOn) {
        if (phoneView != null)
            phoneView.onHandoverStatus(isSpeakerOn);
    }

    public void onIdlePhoneState(boolean cellReady, boolean voipEnabled) {

        // VoIP readiness is recorded even when no view is linked.
        Csettings.setVoipIsReady(voipEnabled);

        if (phoneView != null) {
            UniPhoneLog.d("PhoneViewEventHandler", "handleIdlePhoneState(" + cellReady + ", " + voipEnabled + ")");

            phoneView.onIdleStatus(cellReady, voipEnabled);
            phoneView.updateNetworkStatus(rssi, cellSignal);
        }
    }

    public void onHoldChanged(CcallId callId, boolean onHold) {
        if (phoneView != null)
            phoneView.onCallFlagChanged(callId, onHold);
    }

    public void notifyViewUpdate() {
        if (phoneView != null)
            phoneView.onPhoneViewClosed();
    }

    public void onRtcpStats(CcallId callId, CrtcpStats packets) {
        if (phoneView != null) {
            phoneView.onMediaStats(callId, packets);
        }
    }

    public void onCallInfoChanged(CcallId callId, CcallInfo callInfo) {
        if (phoneView != null)
            phoneView.onCallInfoChanged(callId, callInfo);
    }

    public void clearVoipActive() {
        visibilityHandler.bringToForeground(false);
    }

    public void updateSignal(Crssi aRssi, CcellPhoneSignal aCellSignal) {

        // Stored even without a view, so the next state change or linked view gets these values.
        rssi = aRssi;
        cellSignal = aCellSignal;

        if (phoneView != null)
            phoneView.updateNetworkStatus(rssi, cellSignal);
    }

    public void handleFailedResult(int callId, int reasonCode) {

        // A callId of 0 is not forwarded to the view and skips the error notification and
        // pending-call cleanup below.
        if (phoneView != null && callId != 0)
            phoneView.onCallFailed(callId, reasonCode);

        // Only reason code 1 ends registration here: the callId is passed on as the error message
        // resource, a queued contact is dropped with the idle handling run as VoIP not ready, and
        // the SMS handler is told it is not ready.
        if (reasonCode == 1) {

            UniPhoneLog.d("PhoneViewEventHandler", "handleFailedPhoneResult");

            if (callId != 0) {
                if (SettingsStore.getInstance().isRegistrationErrorEnabled())
                    showRegistrationError(callId);

                if (pendingContact != null) {
                    pendingContact = null;
                    handleCallsIdle(CcellPhone.isRegistered(), false);
                }
            }

            sipRegisterManager.onRegisterEnded();

            if (FeatureManager.isSmsOverIp()) {
                @Nullable final SmsEventHandler smsHandler = service.getSmsHandler();
                if (smsHandler != null)
                    smsHandler.onSmsManagerReady(false);
            }
        }
    }

    public void setReconnecting(boolean reconnecting) {
        if (phoneView != null)
            phoneView.onReconnecting(reconnecting);
    }


}
