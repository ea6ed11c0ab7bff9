/*
 * Builds and shows the rationale dialog for one permission, taking its title, icon and message
 * from the given ContactsManager. OK hands off to the manager's startSettingsForResult with the
 * same request and permission codes. Cancelling by back press tells the manager and reports a
 * denial to the callback.
 */
package app.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.StringResourceIds;

class PermissionRationaleDialog {
    static void showPermissionDialog(final ContactsManager permissionHandler, final int requestCode, final int permissionCode, final ContactSelectionListener callback) {
        // Request code 1014 returns at once, with no dialog and no callback.
        if(requestCode == 1014){
            return;
        }
        try {

            final Activity activity = callback.getActivity();
            MaterialDialog.Builder mdBuilder = new MaterialDialog.Builder(activity);
            mdBuilder.backgroundColorRes(ColorResources.backgroundColor);
            mdBuilder.title(permissionHandler.getPermissionTitleRes(permissionCode));
            mdBuilder.titleColorRes(ColorResources.backgroundContentColor);
            Drawable icon = permissionHandler.getPermissionIcon(activity, permissionCode);
            if (icon != null) {
                mdBuilder.icon(icon);
            } else {
                Log.d("ShowPermissionDialog()", "no Permission Icon found");
            }
            // The message resource is used as a format string, with the app name as its one
            // argument.
            String format = String.format(activity.getString(permissionHandler.getPermissionMessageRes(permissionCode)), activity.getString(StringResourceIds.app_name));
            mdBuilder.content(format);
            mdBuilder.contentColorRes(ColorResources.backgroundSecondaryContentColor);
            mdBuilder.positiveText(StringResourceIds.action_ok);
            mdBuilder.listSelector(DrawableRes.list_selector);
            mdBuilder.positiveColorRes(ColorResources.DialogButtonColor);
            mdBuilder.negativeColorRes(ColorResources.DialogButtonColor);
            mdBuilder.cancelable(true);
            // Touching outside does not cancel, so only a back press reaches the cancel listener
            // below.
            mdBuilder.canceledOnTouchOutside(false);
            mdBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    permissionHandler.startSettingsForResult(activity, requestCode, permissionCode);
                    dialog.dismiss();
                }
            });

            mdBuilder.negativeText(StringResourceIds.action_deny);

            mdBuilder.cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    permissionHandler.onDialogCancelled();
                    // Passing false reports the denial as one the user cannot be asked about
                    // again.
                    callback.onPermissionResult(requestCode, false);
                }
            });

            mdBuilder.build().show();
        } catch (Exception e) {
            UniPhoneLog.w("PermissionDialog", e.getMessage());
        }
    }
}
