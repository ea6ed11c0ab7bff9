package app.permission;

/**
 * Told how a permission request ended: onPermissionRequest when everything the request needs is
 * granted, onPermissionResult when it was denied (the flag is true while the system may still
 * show the rationale, i.e. the user can be asked again).
 */
public interface ProgressAwarePage {
    void onPermissionRequest(int requestCodeRes);
    void onPermissionResult(int requestCodeRes, boolean canAskAgain);
}
