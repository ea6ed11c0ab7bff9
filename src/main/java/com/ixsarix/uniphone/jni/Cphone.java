/*
 * Connects the app to a native telephony engine: most members are native declarations, and a few
 * Java wrappers add service state, dial routing and a small VoIP state flag. dialCallIfReady
 * formats the number and then picks one path in order: a system CALL intent, a dual-mode native
 * dial, an SOS dial, a plain VoIP dial, or a failure tone with a toast. The static voipState is
 * shared by all methods. initialize and enableVoipConnection set it to 1, and uninitialize sets it
 * to 0 before native teardown. isInitialized and the failure branch of dialCallIfReady read it.
 */
package com.ixsarix.uniphone.jni;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;

import com.ixsarix.uniphone.AppResources;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.OutgoingCallReceiver;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.wrappers.CcallId;

import app.settings.SettingsStore;
import telephony.PhoneManagerProvider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Cphone {
    private static final int FAILURE_TONE_LENGTH = 5000;
    private static final String LOG_TAG = "Cphone";
    private static final int VOIP_STATE_IDLE = 2;
    private static final int VOIP_STATE_INITIALIZED = 1;
    private static final int VOIP_STATE_UNINITIALIZED = 0;
    /**
     * Starts at 0. The shown code writes only 0 and 1 through setVoipState, and any positive value
     * counts as initialized.
     */
    private static int voipState = 0;

    /**
     * Has SOURCE retention, so this annotation exists only in source and has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface VoipState {
    }

    public native static void answerCall(CcallId newCallId, CcallId oldCallId, boolean shallDropAll);

    public native static void decreaseVolume(int step);

    /**
     * Private; callers reach it through the public dialCall overload that takes a Context.
     */
    private native static void dialCall(String dialedNumber, String sipHeader, String localUri, boolean shallDropAll);

    @Deprecated
    private native static void dialInterceptCall(String dialedNumber, String sipHeader, String localUri, boolean shallDropAll);

    public native static void dialSosCall(String number);

    private native static void disableVoipConnectivity();

    public native static void doKeepAliveReregister(boolean force);

    public native static void enableVoip(boolean enable, boolean enabledir);

    public native static void endCall(CcallId callId);

    public native static String getAudioProviderVersion();

    public native static int getVolume();

    public native static void handover(int mode);

    public native static boolean hasVoipCall();

    public native static void holdCall(CcallId callId);

    public native static void ignoreCall(CcallId callId);

    public native static void increaseVolume(int step);

    public native static boolean isCellPhoneReady();

    public native static boolean isHandoverToCellPossible();

    public native static boolean isHandoverToVoipPossible();

    public native static boolean isHoldPossible(CcallId callId);

    public native static boolean isLoudSpeakerOn();

    public native static boolean isMicMuted();

    public native static boolean isSosNumber(String number);

    public native static boolean isVoipPhoneReady();

    public native static void loginVoip();

    public native static void logoutVoip();

    public native static void muteMic(boolean mute);

    public native static void phoneInitialize();

    public native static void phoneUninitialize();

    public native static void playNotificationSound(CcallId callId);

    public native static void refreshCallState();

    public native static boolean reinitialize(boolean force);

    public native static void rejectCall(CcallId callId);

    public native static void resumeCall(CcallId callId);

    public native static void selectDialingLine(boolean line);

    public native static void sendDtmf(String digits);

    public native static void setCallTransfer(boolean enable);

    public native static void setVolume();

    public native static void setVolume(int volume, boolean save);

    public native static void swapCalls(CcallId activeCallId, CcallId heldCallId);

    public native static void transferCall(CcallId callId, String number, String sipHeader);

    public native static void transferCalls(CcallId firstCallId, CcallId secondCallId);

    public native static void useLoudSpeaker(boolean enable);

    public native static void verifyVoip();

    /**
     * Marks the service's SIP account as answered, if a service instance exists, and then passes
     * every argument unchanged to native answerCall. With no service, only the native answer runs.
     */
    public static void answerCall2(CcallId newCallId, CcallId oldCallId, boolean shall_drop_all) {
        UniPhoneService pService = UniPhoneService.getInstance();
        if (pService != null) {
            pService.getSipAccount().setCallAnswered(true);
        }
        answerCall(newCallId, oldCallId, shall_drop_all);
    }

    /**
     * pContext is not used; the call goes straight to the private native dialCall.
     */
    public static void dialCall(Context pContext, String dialedNumber, String sipHeader, String localUri, boolean shall_drop_all) {
        dialCall(dialedNumber, sipHeader, localUri, shall_drop_all);
    }

    /**
     * Example: if CS outgoing is off, dual mode is off, the number is not SOS, the cell phone is
     * busy and VoIP is not ready, the else branch plays the failure tone and shows the "not
     * available during cell call" toast.
     */
    public static void dialCallIfReady(final Context pContext, String dialedNumber, String sipHeader, String localUri, boolean shall_drop_all) {
        UniPhoneLog.d(LOG_TAG, "dialCallIfReady " + dialedNumber);
        // The number is formatted once, and that formatted form is used in every branch, including
        // the tel: URI and the skip registration.
        String formattedNumber = FeatureManager.getProfile().formatNumber(dialedNumber);
        if (SettingsStore.getInstance().getSlot().getUseCsForOutgoingCall()) {
            String dialResource = "tel:" + formattedNumber;
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse(dialResource));
            // A new task is required because pContext may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Registers the formatted number with OutgoingCallReceiver before startActivity, so
            // the skip is already recorded when the system CALL intent is dispatched.
            OutgoingCallReceiver.skipInterceptForNumber(formattedNumber);
            pContext.startActivity(intent);
        } else if (FeatureManager.isDualMode()) {
            // Dual mode passes the caller's shall_drop_all through, while the VoIP branch below
            // always passes false.
            dialCall(pContext, formattedNumber, sipHeader, localUri, shall_drop_all);
        } else if (CcellPhone.isSosNumber(formattedNumber)) {
            // The SOS check uses CcellPhone.isSosNumber, not the native isSosNumber declared in
            // this class.
            dialSosCall(formattedNumber);
        } else if (CcellPhone.isIdle() && (isVoipPhoneReady() || Csettings.isVoipDialWithoutRegistrationEnabled())) {
            // Reached when the cell phone is idle and either VoIP is registered and ready, or
            // dialing without registration is enabled in Csettings.
            dialCall(pContext, formattedNumber, sipHeader, localUri, false);
        } else {
            // Delayed by 1000 ms, then plays tone 44 on the voice call stream at volume 100 for
            // FAILURE_TONE_LENGTH (5000 ms); the Handler binds to the calling thread's Looper, so
            // this must run on a thread that has one.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 100).startTone(44, Cphone.FAILURE_TONE_LENGTH);
                }
            }, 1000);
            // An idle cell phone selects the "service currently not available" text; a busy one
            // selects the "not available during cell call" text. Both include the app name.
            UiUtilities.showToastText(pContext, CcellPhone.isIdle()
                    ? pContext.getString(StringResourceIds.phone_res_service_is_currently_not_available, AppResources.getAppName())
                    : pContext.getString(StringResourceIds.phone_res_service_is_not_available_during_cell_call, AppResources.getAppName()));
            // Refreshes native call state only once initialize or enableVoipConnection has run, so
            // the engine is not called before it is set up.
            if (voipState > 0) {
                refreshCallState();
            }
        }
    }

    /**
     * Sets voipState to 1 after enableVoip whatever the enable argument is, so
     * enableVoipConnection(false, x) still makes isInitialized return true.
     */
    public static void enableVoipConnection(boolean enable, boolean enabledir) {
        enableVoip(enable, enabledir);
        setVoipState(1);
    }

    public static void initialize() {
        phoneInitialize();
        setVoipState(1);
    }

    public static boolean isInitialized() {
        return voipState > 0;
    }

    /**
     * Returns true only when a service exists and dialedNumber equals the device voicemail number.
     * A null voicemail number gives false, but a null dialedNumber throws once the service is
     * present.
     */
    public static boolean shallBeDialledWithCellPhone(String dialedNumber) {
        UniPhoneLog.d(LOG_TAG, "shallBeDialledWithCellPhone " + dialedNumber);
        boolean shallBeDialledWithCellPhone = false;
        UniPhoneService pService = UniPhoneService.getInstance();
        if (pService != null) {
            String vmNumber = PhoneManagerProvider.create(pService).getVoiceMailNumber();
            if (dialedNumber.equals(vmNumber)) {
                shallBeDialledWithCellPhone = true;
                UniPhoneLog.d(LOG_TAG, "Dial using CS, since the number equals to the Voice mail number: " + vmNumber);
            }
        }
        UniPhoneLog.d(LOG_TAG, "shallBeDialledWithCellPhone: " + shallBeDialledWithCellPhone);
        return shallBeDialledWithCellPhone;
    }

    private static void setVoipState(int state) {
        voipState = state;
    }

    /**
     * The state is cleared before native teardown, so isInitialized already returns false while
     * phoneUninitialize runs.
     */
    public static void uninitialize() {
        setVoipState(0);
        phoneUninitialize();
    }
}
