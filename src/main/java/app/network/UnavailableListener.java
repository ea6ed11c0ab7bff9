package app.network;

/**
 * Told when a requested network cannot be provided.
 */
public interface UnavailableListener {
    /**
     * Carries no detail about the network that failed.
     */
    void onUnavailable();
}
