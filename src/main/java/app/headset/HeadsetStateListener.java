package app.headset;

/**
 * Told when a wired headset is plugged in or pulled out.
 */
public interface HeadsetStateListener {

    /**
     * Called from HeadsetPlugReceiver.onReceive with true only when the broadcast's state extra is
     * 1.
     */
    void setHeadsetConnected(boolean connected);
}
