package app.audio;

/**
 * Receives the audio state broadcasts that AudioStateReceiver listens to.
 */
public interface AudioStateListener {

    /**
     * @param state one of the AudioManager.SCO_AUDIO_STATE_* values.
     */
    void onScoAudioStateUpdated(int state);
}
