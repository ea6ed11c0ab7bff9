package app.network;

/**
 * Told by NetworkManager when the use of mobile data (PPP) is switched and when a bearer lock is
 * released.
 */
public interface BearerListener {
    /**
     * enabled is true when SIP may now use mobile data.
     */
    void onPppChanged(boolean enabled);

    void onBearerUnlocked();
}
