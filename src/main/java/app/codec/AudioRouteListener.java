package app.codec;

/**
 * Audio-route events from AudioRouteManager to the call UI and CallQueue.
 */
public interface AudioRouteListener {

    /**
     * Carries both the new and the previous route, so a listener need not track the old one
     * itself.
     */
    void onAudioRouteChanged(int route, int previousRoute);

    void onAudioRouteFailed(int route);

    void onHeadsetAvailabilityChanged();

    void onMicMuteChanged(boolean muted);
}
