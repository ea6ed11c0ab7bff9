package app.platform;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;

import java.util.List;
import java.util.Locale;

/**
 * Static checks on Build fields and telephony state; manufacturer names are upper-cased with
 * Locale.ENGLISH so matching does not depend on the device locale.
 */
public class DeviceChecks {

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns false while UniPhoneService has no instance; otherwise that service serves as the
     * Context for the telephony lookup.
     */
    public static boolean hasPhoneService() {
        UniPhoneService uniPhoneService = UniPhoneService.getInstance();
        if (uniPhoneService != null) {
            return hasTelephony(uniPhoneService);
        }
        return false;
    }

    public static boolean hasTelephony(Context context) {
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A TelephonyManager reporting PHONE_TYPE_NONE counts as no telephony, the same as a
            // missing manager.
            return telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return false;
    }

    static boolean isHtcDialerInstalled(Context context) {
        // Non-HTC devices return false before any package query is made.
        if (!Build.MANUFACTURER.toUpperCase(Locale.ENGLISH).equals("HTC")) {
            return false;
        }

        // Only launcher activities are listed, so the dialer package is found only through a
        // launcher entry.
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Zero requests no extra PackageManager query flags.
        final int hasFlags = 0;
        final List<ResolveInfo> packagesInfo = context.getApplicationContext().getPackageManager().queryIntentActivities(mainIntent, hasFlags);
        for (ResolveInfo packageInfo : packagesInfo) {
            if (packageInfo.activityInfo.packageName.equals("com.android.htcdialer")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHuawei() {
        return Build.MANUFACTURER.toUpperCase(Locale.ENGLISH).equals("HUAWEI");
    }

    public static boolean isLge() {
        return Build.MANUFACTURER.toUpperCase(Locale.ENGLISH).equals("LGE");
    }

    public static boolean isKlteDevice() {
        // Exact, case-sensitive match, unlike the upper-cased manufacturer checks.
        return Build.DEVICE.equals("klte");
    }

    public static boolean isSony() {
        return Build.MANUFACTURER.toUpperCase(Locale.ENGLISH).equals("SONY");
    }

    private static void logDeviceName() {
        UniPhoneLog.d("PlatformInfo", "Device name: " + Build.DEVICE + " and model name: " + Build.MODEL);
    }

    private static void logManufacturer() {
        UniPhoneLog.d("PlatformInfo", "Manufacturer name: " + Build.MANUFACTURER);
    }

    /**
     * Logs in the order SDK level, manufacturer, then device and model.
     */
    public static void logDeviceInfo() {
        logSdkVersion();
        logManufacturer();
        logDeviceName();
    }

    private static void logSdkVersion() {
        UniPhoneLog.d("PlatformInfo", "SDK level(version): " + Build.VERSION.SDK_INT + "(" + getOsVersion() + ")");
    }

    /**
     * Every ZTE device qualifies; LGE only for the three listed device names, compared
     * upper-cased.
     */
    public static boolean isSupportedLgeOrZte() {
        String manufacturerName = Build.MANUFACTURER.toUpperCase(Locale.ENGLISH);
        String deviceName = Build.DEVICE.toUpperCase(Locale.ENGLISH);
        if (manufacturerName.equals("LGE")) {
            switch (deviceName) {
                case "VEE7E":
                case "VEE5NFC":
                case "M4":
                    return true;
            }
        } else if (manufacturerName.equals("ZTE")) {
            return true;
        }
        return false;
    }

    public static boolean isUnsupported() {
        return false;
    }

    /**
     * Same LGE device list as isSupportedLgeOrZte but without the ZTE case, so the two lists must
     * be changed together.
     */
    public static boolean isLgeSpecialDevice() {
        String manufacturerName = Build.MANUFACTURER;
        String deviceName = Build.DEVICE;
        // Logs the raw manufacturer but the upper-cased device name; matching below uses
        // upper-cased forms of both.
        UniPhoneLog.d("PlatformInfo", "Manufacturer name: " + manufacturerName + " Device name: " + deviceName.toUpperCase(Locale.ENGLISH));
        manufacturerName = manufacturerName.toUpperCase(Locale.ENGLISH);
        deviceName = deviceName.toUpperCase(Locale.ENGLISH);
        if (manufacturerName.equals("LGE")) {
            switch (deviceName) {
                case "VEE7E":
                case "VEE5NFC":
                case "M4":
                    return true;
            }
        }
        return false;
    }

}
