package app.permission;

/**
 * Receives the outcome of a permission request: granted or denied.
 */
public interface CallStateListener {
    void onPermissionsGranted();
    void onPermissionsDenied();
}
