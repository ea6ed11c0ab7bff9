/*
 * Tracks and requests the app's Android runtime permissions. Numeric request codes (1001–1014)
 * each expand to an ordered list of internal permission codes, which map to manifest permission
 * strings. A caller starts with requestPermission, which finds the first missing code and either
 * shows a rationale dialog or asks the system. The system's answer returns through
 * onRequestPermissionsResult or onActivityResult, which re-check the whole request and then either
 * ask for the next missing code or report to the ContactSelectionListener. Each recorded flip
 * between granted and denied is posted to the registered ContactActionListeners, and
 * pendingRequestCode holds the request still awaiting an answer.
 */
package app.permission;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.BoolResourceIds;
import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.phone.contacts.ContactLookup;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base implementation for devices without a manufacturer-specific override; subclasses replace the
 * request tables and the checks for the codes they handle themselves.
 */
public class PermissionManager implements ContactsManager
{
    /**
     * Codes seen granted or denied by earlier checks; once updatePermissionState has run for a
     * code, it sits in at most one of the two lists, and moving between them is what triggers a
     * notification.
     */
    private final List<Integer> grantedPermissions = new ArrayList<Integer>();
    private final List<Integer> deniedPermissions = new ArrayList<Integer>();
    /**
     * Receivers of every recorded grant/denial flip; addListener keeps duplicates out.
     */
    private final List<ContactActionListener> listeners = new ArrayList<ContactActionListener>();

    /**
     * request code of a request that is still waiting for its result; 0 if there is none
     */
    int pendingRequestCode = 0;

    /**
     * Static, so it is shared by every instance in the process; set when the battery-optimization
     * screen is launched and read by shouldShowRationale for code 9.
     */
    private static boolean awaitingBatteryResult = false;

    PermissionManager()
    {
        super();
    }

    /**
     * The manufacturer check runs first, so a device matching both checks gets the first subclass;
     * every other device gets this base class.
     */
    public static ContactsManager create(Context context)
    {
        if (XiaomiPermissionManager.isXiaomiDevice(context))
            return new XiaomiPermissionManager();

        if (AlternatePermissionManager.isLenovoLegacyDevice())
            return new AlternatePermissionManager();

        return new PermissionManager();
    }

    /**
     * Reverse of toPermissionString for the strings a system result can carry; any string not
     * listed here gives 0.
     */
    private int toPermissionCode(String permissionString)
    {
        int permissionCode = 0;

        switch (permissionString)
        {
            case android.Manifest.permission.RECORD_AUDIO:
                permissionCode = 1;
                break;

            case android.Manifest.permission.READ_PHONE_STATE:
                permissionCode = 2;
                break;

            case android.Manifest.permission.READ_CALL_LOG:
                permissionCode = 3;
                break;

            case android.Manifest.permission.WRITE_CALL_LOG:
                permissionCode = 4;
                break;

            case android.Manifest.permission.READ_CONTACTS:
                permissionCode = 5;
                break;

            case android.Manifest.permission.CALL_PHONE:
                permissionCode = 6;
                break;

            case android.Manifest.permission.PROCESS_OUTGOING_CALLS:
                permissionCode = 7;
                break;

            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                permissionCode = 8;
                break;

            case android.Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS:
                permissionCode = 9;
                break;

            case android.Manifest.permission.RECEIVE_BOOT_COMPLETED:
                permissionCode = 10008;
                break;
        }

        return permissionCode;
    }

    /**
     * Maps an internal code to the single manifest permission it is checked against. Codes without
     * a string give an empty string, which isPermissionGranted treats as granted; examples are
     * code 10 before Android 12 (S) and the custom codes from 10020 on.
     */
    private String toPermissionString(int permissionCode)
    {
        String permissionString = "";

        switch (permissionCode)
        {
            case 1:
                permissionString = android.Manifest.permission.RECORD_AUDIO;
                break;

            case 2:
                permissionString = android.Manifest.permission.READ_PHONE_STATE;
                break;

            case 3:
                permissionString = android.Manifest.permission.READ_CALL_LOG;
                break;

            case 4:
                permissionString = android.Manifest.permission.WRITE_CALL_LOG;
                break;

            case 5:
                permissionString = android.Manifest.permission.READ_CONTACTS;
                break;

            case 6:
                permissionString = android.Manifest.permission.CALL_PHONE;
                break;

            case 7:
                permissionString = android.Manifest.permission.PROCESS_OUTGOING_CALLS;
                break;

            case 8:
                permissionString = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;

            case 9:
                permissionString = android.Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS;
                break;

            case 10:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permissionString = android.Manifest.permission.BLUETOOTH_CONNECT;
                }
                break;

            case 10008:
                permissionString = android.Manifest.permission.RECEIVE_BOOT_COMPLETED;
                break;
        }

        return permissionString;
    }

    /**
     * Builds the strings actually sent to the system for one code, which can be wider than the
     * code itself so that related permissions are asked in one dialog. Example: on Android 9 (P)
     * or later, code 4 asks for READ_CALL_LOG, WRITE_CALL_LOG, PROCESS_OUTGOING_CALLS,
     * READ_PHONE_STATE and CALL_PHONE, while code 2 asks only for READ_PHONE_STATE and CALL_PHONE.
     */
    private String[] toPermissionStrings(int permission)
    {
        List<String> list = new ArrayList<String>();

        switch (permission)
        {
            case 1:
                list.add(android.Manifest.permission.RECORD_AUDIO);
                break;

            case 9:
                list.add(android.Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                break;

            case 3:
            case 4:
            case 7:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    list.add(android.Manifest.permission.READ_CALL_LOG);
                    list.add(android.Manifest.permission.WRITE_CALL_LOG);
                    list.add(android.Manifest.permission.PROCESS_OUTGOING_CALLS);
                    list.add(android.Manifest.permission.READ_PHONE_STATE);
                    list.add(android.Manifest.permission.CALL_PHONE);
                }
                else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    list.add(android.Manifest.permission.READ_PHONE_STATE);
                    list.add(android.Manifest.permission.CALL_PHONE);
                }
                else
                {
                    list.add(android.Manifest.permission.READ_PHONE_STATE);
                    list.add(android.Manifest.permission.READ_CALL_LOG);
                    list.add(android.Manifest.permission.WRITE_CALL_LOG);
                    list.add(android.Manifest.permission.CALL_PHONE);
                    list.add(android.Manifest.permission.PROCESS_OUTGOING_CALLS);
                }
                break;

            case 2:
            case 6:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    list.add(android.Manifest.permission.READ_PHONE_STATE);
                    list.add(android.Manifest.permission.CALL_PHONE);
                }
                else
                {
                    list.add(android.Manifest.permission.READ_PHONE_STATE);
                    list.add(android.Manifest.permission.READ_CALL_LOG);
                    list.add(android.Manifest.permission.WRITE_CALL_LOG);
                    list.add(android.Manifest.permission.CALL_PHONE);
                    list.add(android.Manifest.permission.PROCESS_OUTGOING_CALLS);
                }
                break;

            case 5:
                list.add(android.Manifest.permission.READ_CONTACTS);
                break;

            case 8:
                list.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;

            case 10008:
                list.add(android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
                break;

            case 10:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                {
                    list.add(android.Manifest.permission.BLUETOOTH_CONNECT);
                }
                break;
        }

        // An empty list becomes null, for example code 10 before S, so startSettingsForResult
        // skips the system call.
        int size = list.size();
        if(size <= 0)
            return null;

        String[] array = new String[size];
        return list.toArray(array);
    }

    /**
     * Posts the callbacks to the current thread's Looper, or to the main Looper when the thread has
     * none, so they run after this call returns, not inline.
     */
    private void notifyListeners(final Integer permission, final boolean granted)
    {
        // In a new thread, we don't have a Looper, so the callbacks go to the main Looper
        // instead.
        Looper looper = Looper.myLooper();
        if(looper == null)
            looper = Looper.getMainLooper();

        // The contact lookup cache is invalidated synchronously, before any listener runs,
        // whenever contacts code 5 changes state.
        if(permission == 5)
            ContactLookup.invalidateCache();

        // The listeners are called through the chosen Looper.
        new Handler(looper).post(new Runnable()
        {
            @Override
            public void run()
            {
                // The list is read when the posted task runs, so listeners added or removed
                // between the post and the run are the ones called.
                for(Iterator<ContactActionListener> iterator = listeners.iterator(); iterator.hasNext(); )
                {
                    ContactActionListener listener = iterator.next();
                    listener.onResult(permission, granted);
                }
            }
        });
    }

    /**
     * Notifies only on a flip between the two lists. A first-ever grant or denial is stored
     * silently, and a repeat of the current state returns early. Example: with code 5 recorded as
     * denied, a grant adds 5 to granted, removes it from denied and posts (5, true).
     */
    private void updatePermissionState(Integer permissionCode, boolean granted)
    {
        if(granted)
        {
            if(grantedPermissions.contains(permissionCode))
                return;

            grantedPermissions.add(permissionCode);

            if(!deniedPermissions.contains(permissionCode))
                return;

            deniedPermissions.remove(permissionCode);
            notifyListeners(permissionCode, true);
        }
        else
        {
            if(deniedPermissions.contains(permissionCode))
                return;

            deniedPermissions.add(permissionCode);

            if(!grantedPermissions.contains(permissionCode))
                return;

            grantedPermissions.remove(permissionCode);
            notifyListeners(permissionCode, false);
        }
    }

    /**
     * Launches whatever the system uses to ask for one code; before Android 6 (M) there are no
     * runtime permissions and nothing happens. The answer comes back to the activity under the
     * same requestCode, for onActivityResult or onRequestPermissionsResult.
     */
    @Override
    public void startSettingsForResult(final Activity activity, int requestCode, int permissionCode)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            switch(permissionCode)
            {
                case 9:
                {
                    // Set before the launch, so a later rationale check for code 9 returns true
                    // even if the screen could not be opened.
                    awaitingBatteryResult = true;
                    // keep track of the requestCode so we can re-check permissions in onActivityResult()
                    pendingRequestCode = requestCode;

                    Intent intent = new Intent();

                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    Uri uri = Uri.parse("package:" + activity.getPackageName());
                    intent.setData(uri);

                    // If no activity handles the intent, nothing is launched, but
                    // pendingRequestCode stays set until a result or onDialogCancelled clears it.
                    if (intent.resolveActivityInfo(activity.getPackageManager(), 0) != null)
                        activity.startActivityForResult(intent, requestCode);
                    break;
                }

                default:
                {
                    // Codes with no strings (null) end here without a system request or any
                    // callback.
                    String[] permissionStrings = toPermissionStrings(permissionCode);
                    if (permissionStrings != null)
                        ActivityCompat.requestPermissions(activity, permissionStrings, requestCode);
                    break;
                }
            }
        }
    }

    @Override
    public void onDialogCancelled()
    {
        // Clearing the pending request lets the next requestPermission for the same request show
        // the rationale dialog again.
        pendingRequestCode = 0;
    }

    /**
     * Looks up the permission group of the code's manifest permission and loads that group's icon
     * from the framework ("android") resources, tinted with the app's secondary colour. Returns
     * null for codes from 10020 on and for permissions without a group.
     */
    @Override
    @TargetApi(29)
    public Drawable getPermissionIcon(Context context, int permissionCode)
    {
        Drawable drawable = null;
        try
        {
            // We don't have a relevant system icon for the custom codes from 10020 on.
            if (permissionCode < 10020)
            {
                PackageManager packageManager = context.getPackageManager();
                PermissionInfo permissionInfo = packageManager.getPermissionInfo(toPermissionString(permissionCode), 0);
                if (permissionInfo.group != null)
                {
                    PermissionGroupInfo groupInfo = packageManager.getPermissionGroupInfo(permissionInfo.group, 0);
                    Resources systemResources = packageManager.getResourcesForApplication("android");

                    drawable = ResourcesCompat.getDrawable(systemResources, groupInfo.icon, null);
                    if (drawable != null) {
                        // BlendModeColorFilter exists only from API 29 (Q); older versions take
                        // the PorterDuff overload with the same SRC_ATOP mode.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            drawable.setColorFilter(new BlendModeColorFilter(ResourcesCompat.getColor(context.getResources(), ColorResources.secondaryColor, null), BlendMode.SRC_ATOP));
                        else
                            drawable.setColorFilter(ResourcesCompat.getColor(context.getResources(), ColorResources.secondaryColor, null), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }

            return drawable;
        }
        catch(PackageManager.NameNotFoundException | Resources.NotFoundException e)
        {
            // an icon that was already loaded is returned without its tint
            return drawable;
        }
    }

    /**
     * @param permission
     * @return id of rationale message text to show in a dialog
     */
    @Override
    public int getPermissionMessageRes(int permission)
    {
        // 0 means no message for the code. Before Android 9, codes 3, 4 and 7 fall into the phone
        // case and get the combined phone-and-call-log text, matching the wider set
        // toPermissionStrings asks for there.
        int messageId = 0;
        switch (permission)
        {
            case 1:
                messageId = StringResourceIds.permission_dialog_microphone;
                break;

            case 3:
            case 4:
            case 7:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    messageId = StringResourceIds.permission_dialog_call_log;
                    break;
                }
                // fall through on older versions

            case 2:
            case 6:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    messageId = StringResourceIds.permission_dialog_phone;
                else
                    messageId = StringResourceIds.permission_dialog_phone_and_call_log;
                break;

            case 5:
                messageId = StringResourceIds.permission_dialog_contacts;
                break;

            case 8:
                messageId = StringResourceIds.permission_dialog_file_logging;
                break;

            case 9:
                messageId = StringResourceIds.permission_dialog_ignore_battery_optimization;
                break;

            case 10008:
                messageId = StringResourceIds.permission_dialog_auto_start;
                break;

            case 10020:
                messageId = StringResourceIds.permission_dialog_notification_on_lock_screen;
                break;

            case 10021:
                messageId = StringResourceIds.permission_dialog_launch_app_from_background;
                break;

            case 10023:
                messageId = StringResourceIds.permission_dialog_service_notification;
                break;
        }

        return messageId;
    }

    /**
     * @param permission
     * @return id of the title text of the permission
     */
    @Override
    public int getPermissionTitleRes(int permission)
    {
        // From Android 9 the call log codes get their own title; before that they share the phone
        // title. Unlisted codes, including 10, give 0.
        int titleId = 0;
        switch (permission)
        {
            case 1:
                titleId = StringResourceIds.permission_title_microphone;
                break;

            case 3:
            case 4:
            case 7:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    titleId = StringResourceIds.permission_title_call_log;
                    break;
                }
                // fall through on older versions

            case 2:
            case 6:
                titleId = StringResourceIds.permission_title_phone;
                break;

            case 5:
                titleId = StringResourceIds.permission_title_contacts;
                break;

            case 8:
                titleId = StringResourceIds.permission_title_file_logging;
                break;

            case 9:
                titleId = StringResourceIds.permission_title_ignore_battery_optimization;
                break;

            case 10008:
                titleId = StringResourceIds.permission_title_auto_start;
                break;

            case 10020:
                titleId = StringResourceIds.permission_title_notification_on_lock_screen;
                break;

            case 10021:
                titleId = StringResourceIds.permission_title_launch_app_from_background;
                break;

            case 10023:
                titleId = StringResourceIds.permission_title_service_notification;
                break;
        }

        return titleId;
    }

    @Override
    public boolean arePermissionsGranted(Context context, int requestCode)
    {
        // Below M every permission is granted at install time, so only M and later consult
        // getRequestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return (getRequestCode(context, requestCode) == 0);
        }

        return true;
    }

    @Override
    public void addListener(ContactActionListener listener)
    {
        // Duplicates are ignored, so each listener receives a notification once.
        if(!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    /**
     * Requests the first missing permission of the request, showing the rationale first where needed.
     * When no permission is missing, the request is reported as granted.
     */
    @Override
    public void requestPermission(ContactSelectionListener listener, int requestCode, boolean showPermissionChain)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Activity activity = listener.getActivity();

            int[] permissions = getPermissionsForRequest(activity, requestCode);
            if (permissions != null)
            {
                for (int permission : permissions)
                {
                    if (!isPermissionGranted(activity, permission))
                    {
                        // With showPermissionChain false, the rationale is skipped and the system
                        // or settings screen is asked directly.
                        if (showPermissionChain && shouldShowRationale(activity, permission))
                        {
                            // When this same request is already pending, the dialog is not shown a
                            // second time and the method returns without asking anything.
                            if(pendingRequestCode == 0 || pendingRequestCode != requestCode)
                            {
                                pendingRequestCode = requestCode;
                                PermissionRationaleDialog.showPermissionDialog(this, requestCode, permission, listener);
                                return;
                            }
                        }
                        else
                        {
                            startSettingsForResult(activity, requestCode, permission);
                        }
                        // Only one code is handled per call; the result handlers call back in for
                        // the next missing one.
                        return;
                    }
                }
            }
        }

        // Also reached for request codes that have no permission list (null).
        listener.onPermissionRequest(requestCode);
    }

    @Override
    public void onActivityResult(ContactSelectionListener listener, int requestCode, int resultCode, Intent data)
    {
        // Request codes outside 1001–1014 are ignored.
        if(requestCode >= 1001 && requestCode <= 1014)
        {
            pendingRequestCode = 0;

            // resultCode and data are not used; the permissions are read again instead. If any
            // code is still missing, the listener gets onPermissionResult with true.
            if(getRequestCode(listener.getActivity(), requestCode) == 0)
                listener.onPermissionRequest(requestCode);
            else
                listener.onPermissionResult(requestCode, true);
        }
    }

    /**
     * @return message to show in a dialog/toast that rationale is needed for a permission request
     */
    @SuppressLint("SwitchIntDef")
    @Override
    public String getPermissionMessage(Context context, int requestCode, int permission)
    {
        String appName = context.getString(StringResourceIds.app_name);
        String permissionName;

        // 1005 and 1006 use templates that take only the permission title; every other request
        // code uses the generic template with the title and the app name.
        switch (requestCode)
        {
            case 1005:
                permissionName = context.getString(getPermissionTitleRes(permission));
                return context.getString(StringResourceIds.permission_required_call_log, permissionName);

            case 1006:
                permissionName = context.getString(getPermissionTitleRes(permission));
                return context.getString(StringResourceIds.permission_required_contacts, permissionName);

            default:
                permissionName = context.getString(getPermissionTitleRes(permission));
                return context.getString(StringResourceIds.permission_required, permissionName, appName);
        }
    }

    @Override
    public void onRequestPermissionsResult(ContactSelectionListener listener, int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        // permissions and grantResults are parallel arrays, and each string is recorded through
        // toPermissionCode.
        if(requestCode >= 1001 && requestCode <= 1014)
        {
            String name = "";
            boolean allGranted = true;

            // An empty result, such as a cancelled dialog, leaves allGranted true and goes through
            // the same re-check.
            pendingRequestCode = 0;
            for(int index = 0; index < permissions.length; index++)
            {
                String permission = permissions[index];
                int result = grantResults[index];

                UniPhoneLog.d(getClass().getSimpleName(), "onRequestPermissionsResult: " + permission + " " + result);

                updatePermissionState(toPermissionCode(permission), result == PackageManager.PERMISSION_GRANTED);

                if(result != PackageManager.PERMISSION_GRANTED)
                {
                    allGranted = false;
                    // With several denials, the last denied string decides the rationale flag
                    // passed on.
                    name = permission;
                }
            }

            Activity activity = listener.getActivity();
            // One system dialog covers only one code, so the whole request is checked again.
            // Example: for request 1003, granting code 2 still leaves 1 missing, so
            // requestPermission asks for 1 next.
            if(allGranted)
            {
                if(arePermissionsGranted(activity, requestCode))
                    listener.onPermissionRequest(requestCode);
                else
                    requestPermission(listener, requestCode, true);
            }
            else
                listener.onPermissionResult(requestCode, ActivityCompat.shouldShowRequestPermissionRationale(activity, name));
        }
    }

    /**
     * Returns the first missing code of the request in list order, or 0 when none is missing, the
     * request has no list, or the device is below M. Each code checked on the way is recorded by
     * isPermissionGranted. Example: request 1003 lists {2, 1, 4, 7, 6}; with 2 granted and 1 not,
     * the result is 1 and codes 4, 7 and 6 are not checked.
     */
    @Override
    public int getRequestCode(Context context, int requestCode)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int[] permissionCodes = getPermissionsForRequest(context, requestCode);

            if(permissionCodes != null)
            {
                for (int permission : permissionCodes)
                {
                    if(!isPermissionGranted(context, permission))
                    {
                        return permission;
                    }
                }
            }
        }

        return 0;
    }

    @Override
    public void removeListener(ContactActionListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * @param requestCode
     * @return the permission codes associated with a request code, in the order in which they are checked
     * and requested; null if no permissions are required
     */
    int[] getPermissionsForRequest(Context context, int requestCode)
    {
        switch(requestCode)
        {
            case 1001:
                // Without push support, battery exemption code 9 is appended. With it, the case
                // falls into 1002 and returns {2, 1, 4}.
                if(!context.getResources().getBoolean(BoolResourceIds.provisioning_push_support_enabled))
                    return new int[] {2, 1, 4, 9};
                // no break: falls through to the next case

            case 1002:
                return new int[] {2, 1, 4};

            case 1003:
            case 1004:
                return new int[] {2, 1, 4, 7, 6};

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

            case 1014:
                // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S); earlier, the
                // request needs nothing.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    return new int[]{10};
                }
                // Fall through for older Android versions.

            default:
                return null;  // no permissions required
        }
    }

    boolean isPermissionGranted(Context context, int permissionCode)
    {
        String permissionString = toPermissionString(permissionCode);
        if(permissionString.isEmpty())
            return true;

        boolean granted = true;
        // Code 9 is read from PowerManager's battery-optimization exemption, not from a permission
        // grant, and is not recorded in the lists. If the service is unavailable, it counts as
        // granted.
        if(permissionCode == 9)
        {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null)
                return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        else
        {
            if (ContextCompat.checkSelfPermission(context, permissionString)
                    != PackageManager.PERMISSION_GRANTED)
            {
                granted = false;
            }

            // Recording on every check means that a plain check can also post listener
            // notifications.
            updatePermissionState(permissionCode, granted);
        }

        return granted;
    }

    boolean shouldShowRationale(Activity activity, int permissionCode)
    {
        // The system offers no rationale flag for code 9, so the static awaitingBatteryResult flag
        // decides: false until the battery screen has been launched.
        if(permissionCode == 9)
        {
            return awaitingBatteryResult;
        }

        return ActivityCompat.shouldShowRequestPermissionRationale(activity, toPermissionString(permissionCode));
    }
}
