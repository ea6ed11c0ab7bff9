package app.network;

/**
 * Told by NetworkManager about every change of the connection bits (see
 * ConnectionMonitor.getActiveConnectionBits); 0 means no connection.
 */
public interface ConnectionStateListener {
    /**
     * state is a bit set, for example 3 for locked Wi-Fi.
     */
    void onConnectionStateChanged(int state);
}
