package app.codec;

import android.media.AudioManager;

/**
 * In-communication mode with the given voice-call volume.
 */
class VolumeAudioState extends SavedAudioState {

    VolumeAudioState(int volume) {
        // Only the volume varies; the mode is fixed to MODE_IN_COMMUNICATION.
        super(AudioManager.MODE_IN_COMMUNICATION, volume);
    }
}
