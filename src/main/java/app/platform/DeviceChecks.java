package app.platform;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.audiofx.AcousticEchoCanceler;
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

    /**
     * Called once when the service starts; logs the device for support.
     */
    public static void initialize() {
        logDeviceInfo();
    }

    /**
     * Tablet layout: smallest screen width of at least 600dp.
     */
    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Large or extra large screen size class.
     */
    public static boolean isLargeScreen() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Notifications can carry a large icon on every supported Android version.
     */
    public static boolean supportsLargeIcon() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Sony launchers keep the app badge in a content provider.
     */
    public static boolean usesBadgeProvider() {
        return isSony();
    }

    /**
     * Mobile data needs a cellular radio.
     */
    public static boolean isMobileDataSupported(Context context) {
        return hasTelephony(context);
    }

    /**
     * Airplane mode only matters on a device whose phone service is up.
     */
    public static boolean isAirplaneModeSupported() {
        return hasPhoneService();
    }

    /**
     * Emergency numbers are only checked where the phone service can place them.
     */
    public static boolean isSosCheckEnabled() {
        return hasPhoneService();
    }

    /**
     * The engine uses the platform echo canceller when the device has one.
     */
    public static boolean isHardwareEcEnabled() {
        return AcousticEchoCanceler.isAvailable();
    }

    /**
     * OpenSL ES audio is available on every supported Android version.
     */
    public static boolean isOpenSlesEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * No device is known to need the voice call stream at its maximum for VoIP.
     */
    public static boolean needsMaxVolume() {
        return false;
    }

    /**
     * No device is known to need a pause before dialling a redirected VoIP call.
     */
    public static boolean isDialDelayRequired() {
        return false;
    }

    /**
     * No device is known to need the LIKE search instead of the contacts filter URI.
     */
    public static boolean useLikeQueryForFilter() {
        return false;
    }

    /**
     * No device is known to need resource icons instead of contact photos in notifications.
     */
    public static boolean usesResourceIcons() {
        return false;
    }

    /**
     * No device is known that must not start the service in the background after provisioning.
     */
    public static boolean isLimitedDevice() {
        return false;
    }

}
