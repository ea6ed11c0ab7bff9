package app.permission;

/**
 * Paired callbacks told by SimManager when the data flag of the slots turns on and later off.
 */
public interface ServiceEventListener {
    void onDataEnabled();
    void onDataDisabled();
}
