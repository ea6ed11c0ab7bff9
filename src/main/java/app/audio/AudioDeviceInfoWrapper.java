package app.audio;

import android.annotation.TargetApi;
import android.media.AudioDeviceInfo;
import android.os.Build;

/**
 * One audio input or output device as reported by AudioManager.getDevices.
 */
@TargetApi(Build.VERSION_CODES.M)
public class AudioDeviceInfoWrapper {

    private final AudioDeviceInfo deviceInfo;

    /**
     * Package-private, so instances come from AudioDeviceWrapper.getDevices wrapping what
     * AudioManager reports.
     */
    AudioDeviceInfoWrapper(AudioDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Returns one of the AudioDeviceInfo.TYPE_* values.
     */
    public int getType() {
        return deviceInfo.getType();
    }
}
