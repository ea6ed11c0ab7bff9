package app.platform;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class InterceptDelay {

    /**
     * True when the device has telephony and its model is not on the blacklist.
     */
    public static boolean isNotBlacklistedPhone(Context context) {
        // Without telephony, including a null context, the result is false whatever the device
        // name.
        if (DeviceChecks.hasTelephony(context)) {
            String deviceName = Build.DEVICE;
            // Device names are compared exactly as reported, so case matters here, unlike
            // isNotRestrictedModel.
            switch (deviceName) {
                case "K52e78":
                case "K52t58":
                case "hwY635":
                case "A6020a40":
                case "A6020a41":
                case "A6020a46":
                case "A6020l36":
                case "A6020l37":
                case "E6653":
                case "E6683":
                case "A7020a40":
                case "A7020a48":
                    return false;
            }
            return true;
        }
        return false;
    }

    public static boolean isNotHtcDialer(Context context) {
        // A null context counts as no HTC dialer and returns true.
        return context == null || !DeviceChecks.isHtcDialerInstalled(context);
    }

    public static int getDefaultValue() {
        return 0;
    }

    public static boolean isEnabledFlag() {
        return true;
    }

    public static boolean isDisabledFlag() {
        return false;
    }

    public static boolean isOnFlag() {
        return true;
    }

    public static boolean isOffFlag() {
        return false;
    }

    public static boolean isNotRestrictedModel() {
        String deviceName = Build.DEVICE;
        // Upper-casing first means "e6683" is restricted as well as "E6683".
        switch (deviceName.toUpperCase(Locale.ENGLISH)) {
            case "E6683":
            case "E6653":
                return false;
        }
        return true;
    }

    public static boolean isLegacyDevice() {
        return false;

    }

    /**
     * The delay before ending an intercepted cellular call, in milliseconds.
     */
    public static int getDelay() {
        return getDefaultValue();
    }

    /**
     * True once the intercept delay has passed, so the system missed-call notification may be
     * cancelled; with no delay this is always the case.
     */
    public static boolean isElapsed() {
        return getDelay() <= 0;
    }

    /**
     * True when the HTC dialer is installed, which shows a cellular call the app rejected as an
     * answered call.
     */
    public static boolean isRejectedCallShownAsAnswered(Context context) {
        return !isNotHtcDialer(context);
    }

    /**
     * No device is known to keep a VoIP call on hold while a cellular call is active.
     */
    public static boolean isVoipHoldSupportedDuringCellCall() {
        return false;
    }

    /**
     * No device is known to need a pause between ending an intercepted cellular call and the VoIP
     * dial.
     */
    public static boolean isEndCallDelayRequired() {
        return false;
    }

    /**
     * No device is known to need a short tone on the voice call stream before VoIP audio starts.
     */
    public static boolean isToneBeforeVoipAudioNeeded() {
        return false;
    }

    static {
        // loads the class if present; its absence is ignored
        try {
            // Runs once, when InterceptDelay is first initialized.
            Class.forName("java.text.Normalizer");
        } catch (ClassNotFoundException e) {
            // empty
        }
    }

}
