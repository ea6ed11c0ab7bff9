/*
 * Process-wide static store for app settings and a few device queries, backed by SecurePrefs.
 * Setters update a static field and persist the value. Most getters fill a null boxed field from
 * SecurePrefs on first read and then return the cached copy, so once cached, a value written to
 * SecurePrefs elsewhere is not seen. initialize loads the native libraries, sets SecurePrefs up,
 * records the installed version, and restores the logging settings and device flag. Permission
 * work is delegated to one lazily created ContactsManager.
 */
package app.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import com.getkeepsafe.relinker.ReLinker;
import app.platform.DeviceChecks;
import app.platform.InterceptDelay;
import app.provisioning.ProvisioningSettings;
import app.settings.SettingsStore;
import app.settings.SimController;
import com.ixsarix.uniphone.BuildInfo;
import com.ixsarix.uniphone.BoolResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniphoneMainSmartPhoneActivity;
import com.ixsarix.uniphone.UniphoneMainTabletActivity;
import com.ixsarix.uniphone.provisioning.cms.CmsDataModel;
import com.ixsarix.uniphone.storage.SecurePrefs;

import java.util.Locale;

public class PermissionHelper {
    private static String launcherName;
    private static String appVersionName;
    private static String termsUrl;
    private static Integer appVersionCode;
    private static String helpUrl;
    /**
     * Set only by initialize, as the negation of the device check; it is false until initialize
     * has run.
     */
    private static boolean deviceFlag;
    /**
     * Boxed so that null can mean "not yet read from SecurePrefs"; the matching getter fills it on
     * its first call.
     */
    private static Boolean openLinksInBrowser;
    private static Boolean sslCertificateFlag;
    private static Boolean developerMode;
    /**
     * Loaded by initialize and updated by setFileLogging. Unlike the boxed flags it has no lazy
     * read, so it stays false until one of those runs.
     */
    private static boolean fileLoggingEnabled;

    public static boolean isFeatureEnabled() {
        return SettingsStore.getInstance().hasHomeTab();
    }

    /**
     * After the wizard: true when the main UI should open rather than the service starting in the
     * background. This is the decision ProvisionedFragment makes when it launches: the UI opens
     * when the accounts are connected or have a home tab, or on a limited device up to API 23.
     */
    public static boolean shouldOpenApp() {
        SimController settings = SettingsStore.getInstance();
        return settings.isConnected() || settings.hasHomeTab()
                || (DeviceChecks.isLimitedDevice() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M);
    }

    /**
     * Loads the shared C++ runtime before the engine library; a missing library is fatal and ends
     * the process.
     */
    private static void loadNativeLibraries(Context context) {
        try {
            ReLinker.loadLibrary(context, "c++_shared");
            ReLinker.loadLibrary(context, "UniphoneEngine");
        } catch (UnsatisfiedLinkError e) {
            UniPhoneLog.e("Uniphone", "Failed to load native libraries, build is incorrect");
            System.exit(1); // Build is incorrect. Unrecoverable error.
        }
    }

    public static void notifyNewVersion(int versionCode) {
        // Notifies only for a version newer than both the installed one and the last one notified.
        // Example: with 5 installed, calls with 7, 7 and 8 notify on the first and third only.
        // newVersionNotified moves only when the service exists, so a call made while it is absent
        // is retried by the next call with that version.
        if (getAppVersionCode() < versionCode && newVersionNotified < versionCode) {
            UniPhoneService service = UniPhoneService.getInstance();
            if (service != null) {
                service.getNotificationFactory().showNotification(10);
                newVersionNotified = versionCode;
            }
        }
    }

    /**
     * Routes through the shared handler, which is created from this page's activity on first use.
     */
    public static void handlePermissionRequest(ContactSelectionListener context, final int requestCode, boolean blockRetries) {
    	final ContactsManager utils = getPermissionHandler(context.getActivity());
    	utils.requestPermission(context, requestCode, blockRetries);
    }
    /**
     * Highest version already notified; because it starts at 1, any versionCode of 1 or lower
     * never notifies.
     */
    private static int newVersionNotified = 1;

    public static void restartApplication(Context context) {
        UniPhoneLog.d("UniphoneFragmentActivity: ", "Restarting Application!");

        // Prefers the package's launcher intent. When there is none, it picks the tablet or
        // smartphone main activity from the IsTablet boolean resource.
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());

        if (intent == null) {
            intent = new Intent(context, context.getResources().
                    getBoolean(BoolResourceIds.IsTablet) ? UniphoneMainTabletActivity.class :
                    UniphoneMainSmartPhoneActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void setLauncherName(String launcherName) {
		PermissionHelper.launcherName = launcherName;
		SecurePrefs.writeString("settings_app_launcher", launcherName);
	}

    public static void setPushToken(String token) {
        SecurePrefs.writeString("Settings_app_push_token", token);
    }

	/**
	 * Always refreshes the cached name and code, but touches storage only when the stored code
	 * differs. For example, stored 5 and installed 6 clears the provisioning hash and stores 6
	 * with its name; calling again with 6 does nothing more.
	 */
	public static void setAppVersion(int code, String appVersion) {
		PermissionHelper.appVersionName = appVersion;
		PermissionHelper.appVersionCode = code;

        if (SecurePrefs.readInt("settings_app_version_code") != code) {
            CmsDataModel.clearProvisioningHash();
            SecurePrefs.writeInt("settings_app_version_code", code);
            SecurePrefs.writeString("settings_app_version", appVersion);
        }
	}

    public static void setDeveloperMode(boolean enabled){
        developerMode = enabled;
        SecurePrefs.writeBoolean("settings_developer_mode_enabled", enabled);
    }

    public static void setHelpUrl(String value) {
        helpUrl = value;
        SecurePrefs.writeString("settings_service_provider_help_url", value);
    }

    /**
     * Persists both values and updates the cached copies. It then starts file logging only if it
     * is not already running, or closes the log when disabling.
     */
    public static void setFileLogging(Context context, boolean enable, int logLevel) {
        SecurePrefs.writeBoolean("settings_file_logging_enabled", enable);
        SecurePrefs.writeInt("settings_logging_level", logLevel);
        fileLoggingEnabled = enable;
        loggingLevel = logLevel;
        if(enable){
            if(!UniPhoneLog.canLogToFile()) {
                UniPhoneLog.startLog(context);
            }
        }else {
            UniPhoneLog.closeLog();
        }
    }

    public static void setSip3gAllowed(boolean sipAllowed) {
        sip3gAllowed = sipAllowed;
        SecurePrefs.writeBoolean("settings_sip_advanced_allow_3g_sip", sipAllowed);
    }
    
    private static Boolean sip3gAllowed;

    /**
     * Default level, kept when no positive level is stored; initialize replaces it only for a
     * stored value above zero, so a stored 0 leaves 2.
     */
    private static int loggingLevel = 2;

    /**
     * Created once by getPermissionHandler from the first context it receives; later contexts are
     * ignored.
     */
    private static ContactsManager permissionHandler;

	private static Boolean showMobileDataSetting;

    public static void setOpenLinksInBrowser(boolean value) {
        openLinksInBrowser = value;
        SecurePrefs.writeBoolean("settings_open_web_links_in_browser", value);
    }
    public static void setTermsUrl(String termsUrl) {
        PermissionHelper.termsUrl = termsUrl;
        SecurePrefs.writeString("settings_service_provider_terms_url", termsUrl);
    }

    public static void initialize(Context context) {
        // Everything below runs only while SecurePrefs reports itself unavailable.
        // SecurePrefs.initialize comes before setAppVersion and the reads that follow, all of
        // which use SecurePrefs.
        if (SecurePrefs.isUnavailable()) {
            loadNativeLibraries(context);
            SecurePrefs.initialize(context);
            try {
                // The installed version, which needsUpgrade and the SIM-lock check compare with the
                // provisioned minimum.
                android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                setAppVersion(info.versionCode, info.versionName);
            } catch (android.content.pm.PackageManager.NameNotFoundException ignored) {
            }
	        deviceFlag = !InterceptDelay.isNotBlacklistedPhone(context);

            fileLoggingEnabled = SecurePrefs.readBoolean("settings_file_logging_enabled");
            int storedLoggingLevel = SecurePrefs.readInt("settings_logging_level");
            if(storedLoggingLevel > 0) {
                loggingLevel = storedLoggingLevel;
            }
            // File logging restarts at launch when it was left enabled.
            if(fileLoggingEnabled) {
                UniPhoneLog.startLog(context);
            }
        }
    }

    public static String getCurrentMonthStamp() {
        // Formats the build time as a four-digit year, a dash and a two-digit month.
        CharSequence timeStamp = DateFormat.format("yyyy-MM", BuildInfo.buildTime);
        return timeStamp.toString();
    }

    public static String getAppFullName(Context context) {

        // Removes every '!' from the full-name resource; replaceAll takes a regex, but '!' has no
        // special meaning there.
        return context.getString(StringResourceIds.app_fullname).replaceAll("!", "");
    }

    public static String getLauncherName() {
        if (launcherName == null)
            launcherName = SecurePrefs.readString("settings_app_launcher");
        return launcherName;
    }

	public static String getAppName(Context context) {
		return context.getString(StringResourceIds.app_name);
	}

    /**
     * Display name of the home country, for messages such as "This number is not from %1$s". The
     * country is the home-country default (an ISO code) or, when that is empty, the SIM's country.
     */
    public static String getHomeCountry(Context context) {
        String iso = context.getString(StringResourceIds.settings_sip_advanced_home_country_default);
        if (iso.isEmpty()) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getSimCountryIso() != null) {
                iso = tm.getSimCountryIso();
            }
        }
        // The region code is upper-cased with the root locale, since the SIM country is generally
        // reported in lower case and locale-specific case rules could alter it. The name is
        // rendered in the default locale.
        return new Locale("", iso.toUpperCase(Locale.ROOT)).getDisplayCountry();
    }

    public static String getPushToken() {
        return SecurePrefs.readString("Settings_app_push_token");
    }

    /**
     * The SIP account id stored by storeAccountId; "" when none was stored.
     */
    public static String getStoredAccountId() {
        String accountId = SecurePrefs.readString("settings_app_account_id");
        return accountId == null ? "" : accountId;
    }

    public static void storeAccountId(String accountId) {
        SecurePrefs.writeString("settings_app_account_id", accountId);
    }

	public static int getAppVersionCode() {
		if (appVersionCode == null)
			appVersionCode = SecurePrefs.readInt("settings_app_version_code");
		return appVersionCode;
	}

	public static String getAppVersionName() {
		if (appVersionName == null)
			appVersionName = SecurePrefs.readString("settings_app_version");
		return appVersionName;
	}

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    @SuppressLint("HardwareIds")
	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static Uri getHelpUri() {
	    // Caches on first read, unlike getHelpUrl below, which reads SecurePrefs on every call.
	    if(helpUrl == null) {
            helpUrl = SecurePrefs.readString("settings_service_provider_help_url");
        }
        return Uri.parse(helpUrl);
	}

    public static String getHelpUrl() {
        return SecurePrefs.readString("settings_service_provider_help_url");
    }

    public static int getLoggingLevel() {
        return loggingLevel;
    }
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isOpenLinksInBrowser() {
	    if(openLinksInBrowser == null) {
            openLinksInBrowser = SecurePrefs.readBoolean("settings_open_web_links_in_browser");
        }
        return openLinksInBrowser;
    }

    public static ContactsManager getPermissionHandler(Context context) {
    	if(permissionHandler == null) {
    		permissionHandler = PermissionManager.create(context);
    	}
    	return permissionHandler;
    }

    public static boolean isShowMobileDataSetting() {
	    if(showMobileDataSetting == null){
            showMobileDataSetting = SecurePrefs.readBoolean("settings_show_mobile_data_setting");
        }

        return showMobileDataSetting;
    }

    public static Uri getTermsUri() {

        return Uri.parse(getTermsUrl());
    }

    public static String getTermsUrl() {
	    if(termsUrl == null) {
            termsUrl = SecurePrefs.readString("settings_service_provider_terms_url");
        }
        return termsUrl;
    }

    public static boolean arePermissionsGranted(Context context, int permissionCode) {
    	return getPermissionHandler(context).arePermissionsGranted(context, permissionCode);
    }

    public static boolean needsSslCertificate(){
	    if(sslCertificateFlag == null){
            sslCertificateFlag = SecurePrefs.readBoolean("settings_has_ssl_certificate_file");
        }
	    // Needs both the stored certificate flag and a CMS name index below 2. For example, flag
	    // true with index 1 gives true, and with index 2 gives false.
	    return sslCertificateFlag && ProvisioningSettings.getCmsNameIndex() < 2;
    }

    public static boolean isDeveloperMode() {
        if(developerMode == null){
            developerMode = SecurePrefs.readBoolean("settings_developer_mode_enabled");
        }
        return developerMode;
    }

    public static boolean isFileLoggingEnabled() {
        return fileLoggingEnabled;
    }

	public static boolean isAirplaneModeOn(Context context) {
		// An unset setting defaults to 0, which reads as off; any non-zero value means on.
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

    public static boolean isSip3gAllowed() {
	    if(sip3gAllowed == null){
		    sip3gAllowed = SecurePrefs.readBoolean("settings_sip_advanced_allow_3g_sip");
        }
        return sip3gAllowed;
    }

    public static boolean isDeviceFlag() {
        return deviceFlag;
    }

}
