package app.permission;

/**
 * Told when a permission request starts and when it ends, with the grant result.
 */
public interface ProgressAwarePage {
    void onPermissionRequest(int requestCodeRes);
    void onPermissionResult(int requestCodeRes, boolean granted);
}
