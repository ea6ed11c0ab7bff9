/*
 * Extends the base permission manager with one extra request, code 1013, which maps to the single
 * permission code 10008; every other code goes to the superclass. Requesting 1013 shows the
 * rationale dialog once and sets a persisted flag, and from then on the flag makes 1013 read as
 * granted. The dialog's OK button calls startSettingsForResult with 10008. That opens this app's
 * details screen under request code 1013, and onActivityResult for 1013 clears the inherited
 * pendingRequestCode.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.storage.SecurePrefs;

import java.util.Locale;

class AlternatePermissionManager
        extends PermissionManager
{
    @Override
    public void startSettingsForResult(Activity context, int requestCode, int permissionCode) {
        // For 10008 it opens the system app-details screen for this package. The resolve check
        // avoids starting an intent that no activity handles, and logs instead.
        if(permissionCode == 10008) {
            final String packageName = context.getPackageName();
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", packageName, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivityInfo(context.getPackageManager(), 0) != null) {
                context.startActivityForResult(intent, requestCode);
            } else {
                UniPhoneLog.e(AlternatePermissionManager.class.getSimpleName(), "intent is not available!");
            }
        } else {
            super.startSettingsForResult(context, requestCode, permissionCode);
        }
    }

    @Override
    public int getPermissionMessageRes(int permissionCode) {
        switch(permissionCode) {
            case 10008:
                return StringResourceIds.permission_dialog_restrict_to_launch;
        }
        return super.getPermissionMessageRes(permissionCode);
    }

    @Override
    public int getPermissionTitleRes(int permissionCode) {
        switch(permissionCode) {
            case 10008:
                return StringResourceIds.permission_title_restrict_to_launch;
        }
        return super.getPermissionTitleRes(permissionCode);
    }

    @Override
    public boolean arePermissionsGranted(Context context, int permissionCode) {
        switch(permissionCode) {
            case 1013:
                // Reports 1013 as granted once the manual-start flag is set. requestPermission
                // sets that flag when it shows the dialog.
                return SecurePrefs.readBoolean("settings_manual_start_only");
        }
        return super.arePermissionsGranted(context, permissionCode);
    }

    @Override
    public void requestPermission(ContactSelectionListener callback, int id, boolean force) {
        if(id == 1013) {
            if(!SecurePrefs.readBoolean("settings_manual_start_only")) {
                // Since id is 1013 here, this test reduces to pendingRequestCode differing from
                // 1013, so a second call while the dialog's request is still pending shows
                // nothing.
                if(pendingRequestCode == 0 || pendingRequestCode != id) {
                    pendingRequestCode = id;
                    PermissionRationaleDialog.showPermissionDialog(
                            AlternatePermissionManager.this,
                            id,
                            10008,
                            callback);
                    // The flag is set right after the dialog is shown, before the user answers, so
                    // any later call skips the dialog.
                    SecurePrefs.writeBoolean("settings_manual_start_only", true);
                }
            }
        }else{
            super.requestPermission(callback, id, force);
        }
    }

    @Override
    public void onActivityResult(ContactSelectionListener callback, int requestCode, int resultCode, Intent data) {
        if(requestCode == 1013){
           // Reached when the settings screen opened under request code 1013 returns; clearing the
           // pending code ends the request, and no result is forwarded to the callback.
           pendingRequestCode = 0;
        }else{
            super.onActivityResult(callback, requestCode, resultCode, data);
        }
    }

    @Override
    int[] getPermissionsForRequest(Context context, int requestCode) {
        switch(requestCode) {
            case 1013:
                return new int[]{10008};
        }

        return super.getPermissionsForRequest(context, requestCode);
    }

    /**
     * True only on API 21 or 22 when the manufacturer string equals the fixed name. It is
     * upper-cased with the English locale so that the default locale's case rules cannot change
     * it.
     */
    static boolean isLenovoLegacyDevice() {
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                    && Build.MANUFACTURER.toUpperCase(Locale.ENGLISH).equals("LENOVO");
    }
}
