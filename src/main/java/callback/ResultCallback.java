package callback;

/**
 * Receives the result of an asynchronous check on the main thread.
 */
public interface ResultCallback<T> {
    /**
     * Implementations may touch views directly, as they run on the main thread.
     */
    void onResult(T result);
}
