package app.permission;

/**
 * Told by SimManager when the SIM lock state of the slots changes: locked is true while calls are
 * blocked on every slot (also with no slots).
 */
public interface StatusListener {
    /**
     * Fired on changes only; locked is true also when no slot exists.
     */
    void onSimLockStateChanged(boolean locked);
}
