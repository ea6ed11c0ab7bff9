package app.codec;

import android.media.AudioManager;

/**
 * For devices whose voice-call stream is too quiet at the saved level: the in-communication mode
 * with the stream at its maximum. The volume is stored as Integer.MAX_VALUE, which
 * AudioDeviceWrapper.setStreamVolume clamps to the stream's maximum; the saved volume is not used.
 */
class MaxVolumeAudioState extends SavedAudioState {

    MaxVolumeAudioState(int savedVolume) {
        // Works only when the state is applied through AudioDeviceWrapper.setStreamVolume, whose
        // clamp turns this into the stream's maximum.
        super(AudioManager.MODE_IN_COMMUNICATION, Integer.MAX_VALUE);
    }
}
