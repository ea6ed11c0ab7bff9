package app.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Facade over the platform AudioManager used by the call audio routing.
 */
public class AudioDeviceWrapper {

    private final AudioManager audioManager;
    private final AudioStateReceiver stateReceiver = new AudioStateReceiver();

    public AudioDeviceWrapper(Context context) {
        // Every method below dereferences audioManager, so a null system service would fail on
        // first use, not here.
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public AudioStateReceiver getStateReceiver() {
        return stateReceiver;
    }

    public void setSpeakerphoneOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    public boolean isSpeakerphoneOn() {
        return audioManager.isSpeakerphoneOn();
    }

    public void setMicrophoneMute(boolean mute) {
        audioManager.setMicrophoneMute(mute);
    }

    public boolean isMicrophoneMute() {
        return audioManager.isMicrophoneMute();
    }

    public void setBluetoothScoOn(boolean on) {
        audioManager.setBluetoothScoOn(on);
    }

    public void startBluetoothSco() {
        audioManager.startBluetoothSco();
    }

    public void stopBluetoothSco() {
        audioManager.stopBluetoothSco();
    }

    public int getMode() {
        return audioManager.getMode();
    }

    public void setMode(int mode) {
        audioManager.setMode(mode);
    }

    public int getRingerMode() {
        return audioManager.getRingerMode();
    }

    public int getStreamVolume(int stream) {
        return audioManager.getStreamVolume(stream);
    }

    /**
     * The index is clamped to the stream's range before it is applied.
     */
    public void setStreamVolume(int stream, int index, int flags) {
        // Example: with a maximum of 15, an index of 20 is set as 15 and -3 as 0.
        // MaxVolumeAudioState depends on this clamp for its Integer.MAX_VALUE.
        int max = audioManager.getStreamMaxVolume(stream);
        audioManager.setStreamVolume(stream, Math.max(0, Math.min(index, max)), flags);
    }

    public void adjustStreamVolume(int stream, int direction, int flags) {
        audioManager.adjustStreamVolume(stream, direction, flags);
    }

    public int requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener, int stream, int durationHint) {
        return audioManager.requestAudioFocus(listener, stream, durationHint);
    }

    public int abandonAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        return audioManager.abandonAudioFocus(listener);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public int requestAudioFocusRequest(AudioFocusRequest request) {
        return audioManager.requestAudioFocus(request);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public int abandonAudioFocusRequest(AudioFocusRequest request) {
        return audioManager.abandonAudioFocusRequest(request);
    }

    /**
     * @param flags AudioManager.GET_DEVICES_INPUTS, GET_DEVICES_OUTPUTS or both.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public List<AudioDeviceInfoWrapper> getDevices(int flags) {
        // A new list on every call, so callers may keep or change it. It is empty when the
        // platform reports no device for the flags.
        List<AudioDeviceInfoWrapper> devices = new ArrayList<>();
        for (AudioDeviceInfo info : audioManager.getDevices(flags)) {
            devices.add(new AudioDeviceInfoWrapper(info));
        }
        return devices;
    }
}
