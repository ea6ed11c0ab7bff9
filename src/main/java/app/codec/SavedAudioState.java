package app.codec;

/**
 * The voice-call stream state (audio mode and volume) saved before a call and written back after.
 */
class SavedAudioState {

    private int mode;
    private int volume;

    /**
     * Leaves mode and volume at 0 until the setters fill them in.
     */
    SavedAudioState() {
    }

    SavedAudioState(int mode, int volume) {
        this.mode = mode;
        this.volume = volume;
    }

    int getMode() {
        return mode;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    int getVolume() {
        return volume;
    }

    void setVolume(int volume) {
        this.volume = volume;
    }
}
