package app.permission;

/**
 * Told by SimManager when the accounts become connected (one or more slots have an auth
 * password) and when they stop being so.
 */
public interface CallStateListener {
    void onConnected();
    void onDisconnected();
}
