/*
 * The contract the permission flow relies on. PermissionHelper holds one instance, and
 * PermissionRationaleDialog reads its title, icon and message resources and calls its
 * startSettingsForResult and onDialogCancelled. requestPermission takes a request code, while the
 * resource getters take a permission code.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

public interface ContactsManager {
	void onRequestPermissionsResult(ContactSelectionListener listener, int requestCode, String[] permissions, int[] grantResults);

	void onActivityResult(ContactSelectionListener listener, int requestCode, int resultCode, Intent data);
	
	void addListener(ContactActionListener listener);

	void removeListener(ContactActionListener listener);
	
	boolean arePermissionsGranted(Context context, int permissionCode);
	
	Drawable getPermissionIcon(Context context, int permissionCode);

	String getPermissionMessage(Context context, int permissionCode, int providerCode);
	
	void requestPermission(ContactSelectionListener listener, int requestCode, boolean blockRetries);
	
	int getRequestCode(Context context, int permissionCode);

    void onDialogCancelled();

    int getPermissionMessageRes(int permissionCode);

    void startSettingsForResult(Activity activity, int requestCode, int permissionCode);

    int getPermissionTitleRes(int permissionCode);
}
