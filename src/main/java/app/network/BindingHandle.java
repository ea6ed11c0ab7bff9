package app.network;

/**
 * Waits for ProcessNetworkBinder to bind the process to a network.
 */
public interface BindingHandle {
    /**
     * The process is bound to a network.
     */
    void onBound();

    /**
     * The request was dropped: the requested network is unavailable or another handle replaced
     * this one.
     */
    void onCancelled();
}
