/*
 * Adapts the base permission flow for one device maker whose devices ship a vendor
 * permission-editor screen. Request lists gain custom codes from 10008 up, which are checked
 * through AppOpsManager's hidden checkOpNoThrow, called by reflection, rather than as runtime
 * permissions. They are requested by opening the vendor editor (10020 and up) or the app's details
 * settings (10008). Codes below 10008 go to PermissionManager, so the same
 * requestPermission/result cycle drives both kinds.
 */
package app.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.BoolResourceIds;

import java.lang.reflect.Method;
import java.util.Locale;

public class XiaomiPermissionManager extends PermissionManager
{
    public static boolean isXiaomiDevice(Context context)
    {
        // Both conditions are required: the manufacturer string must match after English
        // upper-casing, and the vendor editor intent must resolve. A matching device without that
        // screen uses the base class.
        if (android.os.Build.MANUFACTURER.toUpperCase(Locale.ENGLISH).equals("XIAOMI"))
        {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_package_uid", android.os.Process.myUid());
            intent.putExtra("extra_pkgname", context.getPackageName());
            ActivityInfo info = intent.resolveActivityInfo(context.getPackageManager(), 0);
            return info != null;
        }

        return false;
    }

    /**
     * The permission code is passed unchanged as the app-op number, and only MODE_ALLOWED counts
     * as granted. For 10008, a missing app details screen means there is nothing to open, so it
     * counts as granted. Any exception, such as the hidden method being absent, is logged and also
     * treated as granted, so requestPermission does not stop on these codes.
     */
    private boolean isCustomPermissionGranted(Context context, int requestCode)
    {
        try
        {
            if (requestCode == 10008)
            {
                String pkg = context.getPackageName();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", pkg, null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivityInfo(context.getPackageManager(), 0) == null)
                    return true;
            }

            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Integer result = (Integer) method.invoke(ops, requestCode, android.os.Process.myUid(), context.getPackageName());

            return result == AppOpsManager.MODE_ALLOWED;
        }
        catch (Exception e)
        {
            UniPhoneLog.e("Xiaomi::isCustomPermissionGranted()", "Exception: " + e.getMessage());
        }

        return true;
    }

    public static boolean shouldVibrateInSilentMode(Context context)
    {
        // Requires both the device check and the preference, which defaults to true when unset.
        return XiaomiPermissionManager.isXiaomiDevice(context) &&
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("vibrate_in_silent_mode", true);
    }

    /**
     * @see app.permission.PermissionManager#startSettingsForResult(android.app.Activity, int, int)
     */
    @Override
    public void startSettingsForResult(Activity activity, int requestCode, int permissionCode)
    {
        // The 10020 check comes first, so those codes open the vendor editor, 10008 opens the app
        // details screen and lower codes use the base system request. Both custom branches set
        // pendingRequestCode so onActivityResult can re-check.
        if (permissionCode >= 10020)
        {
            // keep track of the requestCode so we can re-check permissions in onActivityResult()
            pendingRequestCode = requestCode;

            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_package_uid", android.os.Process.myUid());
            intent.putExtra("extra_pkgname", activity.getPackageName());
            if (intent.resolveActivityInfo(activity.getPackageManager(), 0) != null)
                activity.startActivityForResult(intent, requestCode);
        }
        else if (permissionCode == 10008)
        {
            // keep track of the requestCode so we can re-check permissions in onActivityResult()
            pendingRequestCode = requestCode;

            final String pkg = activity.getPackageName();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", pkg, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivityInfo(activity.getPackageManager(), 0) != null)
            {
                activity.startActivityForResult(intent, requestCode);
            }
            else
            {
                UniPhoneLog.e(XiaomiPermissionManager.class.getSimpleName(), "intent is not available!");
            }
        }
        else
            super.startSettingsForResult(activity, requestCode, permissionCode);
    }

    /**
     * @see app.permission.PermissionManager#onActivityResult(app.permission.ContactSelectionListener, int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(ContactSelectionListener listener, int requestCode, int resultCode, Intent data)
    {
        // Request 1013 only clears the pending request, with no callback; the base class would
        // re-check and report it, since 1013 is inside its 1001–1014 range.
        if (requestCode == 1013)
            pendingRequestCode = 0;
        else
            super.onActivityResult(listener, requestCode, resultCode, data);
    }

    /**
     * Uses the base request codes with custom codes appended; unlike the base class, 1003 leaves
     * out code 6, which 1004 keeps, and 1013 asks only for 10008. Example: 1001 with push support
     * gives {2, 1, 4, 10023, 10021, 10020, 10008}; without it, 9 is added last.
     */
    @Override
    int[] getPermissionsForRequest(Context context, int requestCode)
    {
        switch(requestCode)
        {
            case 1001:
                if(context.getResources().getBoolean(BoolResourceIds.provisioning_push_support_enabled))
                    return new int[] {2, 1, 4, 10023, 10021, 10020, 10008};
                else
                    return new int[] {2, 1, 4, 10023, 10021, 10020, 10008, 9};

            case 1002:
                return new int[] {2, 1, 4, 10023};

            case 1003:
                return new int[] {2, 1, 4, 7, 10023, 10021};

            case 1004:
                return new int[] {2, 1, 4, 7, 6, 10023, 10021};

            case 1005:
                return new int[] {3};

            case 1006:
                return new int[] {5};

            case 1007:
                return new int[] {8};

            case 1008:
            case 1009:
                return new int[] {2};

            case 1010:
                return new int[] {4};

            case 1011:
                return new int[] {1};

            case 1012:
                return new int[] {6};

            case 1013:
                return new int[] {10008};

            case 1014:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    return new int[]{10};
                }
                // Fall through for older Android versions.

            default:
                return null;  // no permissions required
        }
    }

    /**
     * @see app.permission.PermissionManager#isPermissionGranted(android.content.Context, int)
     */
    @Override
    boolean isPermissionGranted(Context context, int permissionCode)
    {
        // The bound includes 10008 itself; code 10 and the standard codes stay on the base check.
        if (permissionCode >= 10008)
            return isCustomPermissionGranted(context, permissionCode);

        return super.isPermissionGranted(context, permissionCode);
    }

    /**
     * @see app.permission.PermissionManager#shouldShowRationale(android.app.Activity, int)
     */
    @Override
    boolean shouldShowRationale(Activity activity, int permissionCode)
    {
        // Custom codes always return true, so with showPermissionChain set, requestPermission
        // shows the rationale dialog before opening a settings screen for them.
        if (permissionCode < 10008)
            return super.shouldShowRationale(activity, permissionCode);

        return true;
    }
}
