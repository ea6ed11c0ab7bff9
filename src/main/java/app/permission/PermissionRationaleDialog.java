package app.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import app.dialog.DialogAction;
import app.dialog.MaterialDialog;
import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.StringResourceIds;

class PermissionRationaleDialog {
    /**
     * Request 1014 returns at once: no dialog is shown and no result is reported. OK opens
     * settings through the handler. Cancelling reports the request as denied.
     */
    static void showPermissionDialog(final ContactsManager permissionHandler, final int requestCode, final int permissionCode, final ContactSelectionListener callback) {
        if(requestCode == 1014){
            return;
        }
        try {

            final Activity activity = callback.getActivity();
            MaterialDialog.DialogBuilder mdBuilder = new MaterialDialog.DialogBuilder(activity);
            mdBuilder.setBackgroundColor(ColorResources.backgroundColor);
            mdBuilder.setTitle(permissionHandler.getPermissionTitleRes(permissionCode));
            mdBuilder.setTitleColor(ColorResources.backgroundContentColor);
            Drawable icon = permissionHandler.getPermissionIcon(activity, permissionCode);
            if (icon != null) {
                mdBuilder.setIcon(icon);
            } else {
                Log.d("ShowPermissionDialog()", "no Permission Icon found");
            }
            // The message string must hold one format placeholder, which is filled with the app
            // name. A mismatch throws and ends in the catch below.
            String format = String.format(activity.getString(permissionHandler.getPermissionMessageRes(permissionCode)), activity.getString(StringResourceIds.app_name));
            mdBuilder.setContent(format);
            mdBuilder.setContentColor(ColorResources.backgroundSecondaryContentColor);
            mdBuilder.setPositiveText(StringResourceIds.action_ok);
            mdBuilder.setListSelector(DrawableRes.list_selector);
            mdBuilder.setPositiveColor(ColorResources.DialogButtonColor);
            mdBuilder.setNegativeColor(ColorResources.DialogButtonColor);
            // Back can cancel the dialog, but a touch outside it cannot.
            mdBuilder.setCancelable(true);
            mdBuilder.setCanceledOnTouchOutside(false);
            mdBuilder.setPositiveListener(new MaterialDialog.DialogButtonListener() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    permissionHandler.startSettingsForResult(activity, requestCode, permissionCode);
                    dialog.dismiss();
                }
            });

            mdBuilder.setNegativeText(StringResourceIds.action_deny);

            // Cancelling calls onDialogCancelled first and then reports the request as not
            // granted.
            mdBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    permissionHandler.onDialogCancelled();
                    callback.onPermissionResult(requestCode, false);
                }
            });

            mdBuilder.build().show();
        } catch (Exception e) {
            UniPhoneLog.w("PermissionDialog", e.getMessage());
        }
    }
}
