/*
 * Attaches the device's hardware audio effects (gain control, noise suppression, echo
 * cancellation) to an AudioRecord's session and keeps them in static fields. The isHw… methods
 * report them, and audioRecordOnDestroy releases them. Loudspeaker state goes to the service's
 * AudioController. The other hooks only log or do nothing. audioRecordOnCreated must run before
 * the isHw… queries can return true.
 */
package com.ixsarix.uniphone.jni;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;

import app.codec.AudioController;

public class CspeakerRouter {
    private static final String LOG_TAG = "CspeakerRouter";

    /**
     * One set of effects shared by all recordings, set in audioRecordOnCreated and cleared in
     * audioRecordOnDestroy.
     */
    private static NoiseSuppressor ns;
    private static AutomaticGainControl agc;
    private static AcousticEchoCanceler aec;

    public static void audioRecordOnCreated(AudioRecord aRecord) {
        UniPhoneLog.e(LOG_TAG, "audioRecordOnCreated");

        // Each effect has its own try block that catches Throwable, so a failure creating one
        // effect does not stop the attempts for the other two.
        try {
            if (AutomaticGainControl.isAvailable()) {
                UniPhoneLog.d(LOG_TAG, "AGC, Automatic Gain Control is available on device");
                // create can return null; details are logged only for a non-null effect, and the
                // null is stored as is.
                agc = AutomaticGainControl.create(aRecord.getAudioSessionId());
                if (agc != null) {
                    UniPhoneLog.d(LOG_TAG, "AGC, description: " + agc.getDescriptor().name);
                    UniPhoneLog.d(LOG_TAG, "AGC, mode: " + agc.getDescriptor().connectMode);
                    UniPhoneLog.d(LOG_TAG, "AGC, implementor: " + agc.getDescriptor().implementor);
                    UniPhoneLog.d(LOG_TAG, "AGC, is activate by default: " + agc.getEnabled());
                }
            } else
                UniPhoneLog.d(LOG_TAG, "AGC, Automatic Gain Control is NOT available on device");
        } catch (Throwable e) {
            UniPhoneLog.e(LOG_TAG, "AGC, Error finding information on device");
        }

        try {
            if (NoiseSuppressor.isAvailable()) {
                UniPhoneLog.d(LOG_TAG, "Noise suppressor is available on device");
                ns = NoiseSuppressor.create(aRecord.getAudioSessionId());
                if (ns != null) {
                    UniPhoneLog.d(LOG_TAG, "NoiseSuppressor, description: " + ns.getDescriptor().name);
                    UniPhoneLog.d(LOG_TAG, "NoiseSuppressor, mode: " + ns.getDescriptor().connectMode);
                    UniPhoneLog.d(LOG_TAG, "NoiseSuppressor, implementor: " + ns.getDescriptor().implementor);
                    UniPhoneLog.d(LOG_TAG, "NoiseSuppressor, is activate by default: " + ns.getEnabled());
                    UniPhoneLog.d(LOG_TAG, "NS, status: " + ns.getEnabled());
                }
            } else
                UniPhoneLog.d(LOG_TAG, "Noise suppressor is NOT available on device");
        } catch (Throwable e) {
            UniPhoneLog.e(LOG_TAG, "Noise suppressor, Error finding information on device");
        }

        try {
            if (AcousticEchoCanceler.isAvailable()) {
                UniPhoneLog.d(LOG_TAG, "AEC, Automatic Echo Canceller is available on device");
                aec = AcousticEchoCanceler.create(aRecord.getAudioSessionId());
                if (aec != null) {
                    UniPhoneLog.d(LOG_TAG, "AEC, name: " + aec.getDescriptor().name);
                    UniPhoneLog.d(LOG_TAG, "AEC, mode: " + aec.getDescriptor().connectMode);
                    UniPhoneLog.d(LOG_TAG, "AEC, implementor: " + aec.getDescriptor().implementor);
                    UniPhoneLog.d(LOG_TAG, "AEC, is activate by default: " + aec.getEnabled());
                    UniPhoneLog.d(LOG_TAG, "AEC, status: " + aec.getEnabled());
                }
            } else
                UniPhoneLog.d(LOG_TAG, "AEC, Automatic Echo Canceller is NOT available on device");
        } catch (Throwable e) {
            UniPhoneLog.e(LOG_TAG, "AEC, Error finding information on device");
        }
    }

    /**
     * aRecord is not used; all three effects are released and nulled no matter which record is
     * being destroyed, so the isHw… methods return false afterwards.
     */
    public static void audioRecordOnDestroy(AudioRecord aRecord) {
        UniPhoneLog.d(LOG_TAG, "audioRecordOnDestroy");
        if (aec != null) {
            aec.release();
            aec = null;
        }
        if (ns != null) {
            ns.release();
            ns = null;
        }
        if (agc != null) {
            agc.release();
            agc = null;
        }
    }

    public static void audioTrackOnCreated(AudioTrack audioTrack) {
        UniPhoneLog.d(LOG_TAG, "audioTrackOnCreated");
    }

    public static void audioTrackOnDestroy(AudioTrack audioTrack) {
        UniPhoneLog.d(LOG_TAG, "audioTrackOnDestroy");
    }

    public static void disableVoipSpeakerRoute(boolean aIsHeadsetConnected) {
        UniPhoneLog.d(LOG_TAG, "disableVoipSpeakerRoute: " + aIsHeadsetConnected);
    }

    public static void enableLoudSpeaker(boolean enable) {
        // Throws IllegalStateException through getAudioManager when no service instance exists.
        getAudioManager().setLoudSpeaker(enable);
    }

    public static void enableVoipSpeakerRoute() {
        UniPhoneLog.d(LOG_TAG, "enableVoipSpeakerRoute");
    }

    public static void forgetSavedAudioState() {
        UniPhoneLog.d(LOG_TAG, "forgetSavedAudioState");
    }

    /**
     * Fails fast with IllegalStateException instead of returning null, so callers never get a null
     * controller.
     */
    private static AudioController getAudioManager() {
        UniPhoneService pService = UniPhoneService.getInstance();
        if (pService != null)
            return pService.getAudioController();
        else
            throw new IllegalStateException();
    }

    /**
     * False when the effect was never created, was released, or is present but disabled.
     */
    public static boolean isHwAec() {
        return aec != null && aec.getEnabled();
    }

    public static boolean isHwAgc() {
        return agc != null && agc.getEnabled();
    }

    public static boolean isHwNs() {
        return ns != null && ns.getEnabled();
    }

    public static boolean isLoudSpeakerEnabled() {
        // Same precondition as enableLoudSpeaker: a service instance must exist, or this throws.
        return getAudioManager().isLoudSpeakerEnabled();
    }

    public static void setAudioInCall() {
    }

    public static void unsetAudioInCall() {
    }

    public static void voipSpeakerRouteDisabled() {
        UniPhoneLog.d(LOG_TAG, "voipSpeakerRouteDisabled");
    }
}
