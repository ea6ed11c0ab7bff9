package app.codec;

/**
 * Call audio as the UI and the engine bindings see it: route selection, speaker, microphone mute
 * and the ringer mode. AudioRouteManager implements it.
 */
public interface AudioController {

    /**
     * Returns the ringer mode that applies to call alerts (AudioManager.RINGER_MODE_*).
     */
    int getCallMode();

    int getStreamVolume(int stream);

    String getBluetoothDeviceName();

    boolean shouldVibrate();

    /**
     * True while audio goes to a Bluetooth headset over an active SCO channel.
     */
    boolean isBluetoothHeadsetConnected();

    /**
     * AudioRouteAdapter reads this once, in its constructor, to decide whether to list a Bluetooth
     * row.
     */
    boolean isBluetoothHeadsetAvailable();

    /**
     * True when more routes than handset and speaker can be offered (a Bluetooth headset is
     * available), so the UI shows a route menu instead of a plain speaker toggle.
     */
    boolean isAudioRouteSelectable();

    void stopRingingFocus(boolean keepIncomingMode);

    void setMicMuted(boolean mute);

    boolean isMicMuted();

    void resetRoute();

    void selectAudioRoute(int route);

    void setLoudSpeaker(boolean on);

    boolean isLoudSpeakerEnabled();

    /**
     * The adapter marks the row whose route equals this value as selected.
     */
    int getAudioRoute();

    /**
     * When true, the adapter lists the wired headset in place of the handset row.
     */
    boolean hasWiredHeadset();

    void routeToDefault();
}
