package app.permission;

/**
 * Paired callbacks for something being shown and later hidden.
 */
public interface ServiceEventListener {
    void onShown();
    void onHidden();
}
