/*
 * Reads feature switches from app resources into static fields once, in initialize(context), and
 * serves them to the rest of the app through static getters. Most getters call checkInitialized
 * first, which only logs an error with a caller id, so before initialization they return the field
 * defaults (false, 0, and -1 for the log level). Several getters combine a switch with a runtime
 * check, such as the device model, mobile data support, SIM lock or a running service. The
 * customization id read during initialization also picks the font config that getProfile returns.
 */
package com.ixsarix.uniphone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.preference.PreferenceManager;

import app.platform.DeviceChecks;
import app.platform.InterceptDelay;
import profile.Customization11FontConfig;
import profile.Customization7FontConfig;
import profile.Customization8FontConfig;
import app.shortcut.DefaultFontConfig;
import app.settings.AccountSettings;
import app.settings.SettingsStore;
import app.settings.SimController;

/**
 * Centralized class to manage features relating to the feature switches.
 */
public class FeatureManager {

    /**
     * Set as the last step of initialize; it turns repeat initialize calls into no-ops and
     * silences checkInitialized.
     */
    private static boolean initialized;
    private static boolean signalStrengthChanges;
    private static boolean smsOverIp;
    private static boolean automaticReinitialize;
    private static boolean dualMode;
    private static boolean multipleVoipCalls;
    private static boolean vcc;
    private static int customization;
    private static boolean callTransfer;
    private static boolean inviteFriendsOption;
    private static boolean anonymousCallsOption;
    private static boolean displayAccountNumber;
    private static boolean showAllowMobiledataOption;
    /**
     * Stays -1 until initialize reads the configured level, and getLogLevel does not check
     * initialization, so early callers see -1.
     */
    private static int logLevel = -1;
    private static boolean debuggable;
    private static boolean debugMenu;
    private static DefaultFontConfig customizationProfile;
    private static boolean tabUi;
    private static boolean nqiBeep;
    private static boolean provisioningWizard;
    private static boolean internalContactBookFilters;
    private static boolean nativeScreenBlanker;
    private static boolean voicemailButton;
    private static boolean callHomeButton;
    private static boolean useInHomeCountry;

    /**
     * The result is inverted: when the anonymous calls option resource is false, anonymous calls
     * count as blocked, and before initialization this returns true.
     */
    public static boolean isAnonymousCallsBlocked() {
        checkInitialized(1);
        return !anonymousCallsOption;
    }

    static boolean isAutomaticReinitialize() {
        checkInitialized(0);
        return automaticReinitialize;
    }

    public static boolean isUnrestrictedDevice(Context context) {
        return InterceptDelay.isNotRestrictedModel();
    }

    public static boolean isCallTransfer() {
        checkInitialized(5);
        return callTransfer;
    }

    public static boolean isDebuggable() {
        checkInitialized(7);
        return debuggable;
    }

    public static boolean isDebugMenuEnabled() {
        checkInitialized(8);
        // Either the debug_menu resource or a debuggable package turns the menu on, so a
        // debuggable build shows it whatever the resource says.
        return debugMenu || isDebuggable();
    }

    public static boolean isDualMode() {
        checkInitialized(6);
        return dualMode;
    }

    public static boolean isInviteFriendsOption() {
        checkInitialized(12);
        return inviteFriendsOption;
    }

    @SuppressLint("AnnotateVersionCheck")
    public static boolean isLollipopMr1OrLater() {
        // util to easily check the version
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * @return True if multiple VoIP calls at the same time are supported.
     */
    public static boolean isMultipleVoipCallsAllowed() {
        checkInitialized(14);
        return multipleVoipCalls && InterceptDelay.isOnFlag();
    }

    /**
     * @return True if NQI Beep is enabled.
     */
    public static boolean isNqiBeepEnabled() {
        checkInitialized(37);
        return nqiBeep;
    }

    public static boolean isCustomization12() {
        checkInitialized(54);
        return customization == 12;
    }

    public static boolean hasSpecialCustomization() {
        checkInitialized(53);
        // Example: customization 8 or 11 gives true, while 7 gives false even though 7 also gets
        // its own font config in initialize.
        return customization == 11 || customization == 8;
    }

    /**
     * @param service UniphoneService object.
     * @return true if the service exists and is available for use.
     */
    @SuppressLint("MissingPermission")
    public static boolean isServiceAvailable(UniPhoneService service) {
        // The checks short-circuit in order: a null service, account type 1 or an unrestricted
        // device return false before reloadLines() runs, so lines are reloaded only when the
        // earlier checks pass, and at least one line must result.
        return service != null &&
                SettingsStore.getInstance().getSlot().getAccountType() != 1 &&
                !isUnrestrictedDevice(service) &&
                service.getLineManager().reloadLines() > 0;
    }

    public static boolean isProvisioningWizard() {
        checkInitialized(24);
        return provisioningWizard;
    }

    public static boolean isSignalStrengthChanges() {
        checkInitialized(18);
        return signalStrengthChanges;
    }

    public static boolean isSmsOverIp() {
        checkInitialized(17);
        return smsOverIp;
    }

    public static boolean isTabUi() {
        checkInitialized(48);
        return tabUi;
    }

    public static boolean isVccEnabled() {
        checkInitialized(21);
        // VCC also requires dual mode: vcc true with dualMode false gives false.
        return vcc && isDualMode();
    }

    public static int getLogLevel() { return logLevel; }

    public static boolean isCallingAllowed() {
        checkInitialized(52);

        // With no running service, calling is reported as not allowed, whatever the SIM or device
        // state.
        UniPhoneService service = UniPhoneService.getInstance();
        if(service == null) {
            return false;
        }

        final SimController settingsStore = SettingsStore.getInstance();
        boolean hasRestrictions = settingsStore.isSimLocked();
        return !isUnrestrictedDevice(service) && !hasRestrictions;
    }

    public static boolean isNativeScreenBlanker() {
        checkInitialized(23);
        return nativeScreenBlanker;
    }

    public static boolean isVoicemailButton() {
        return voicemailButton;
    }

    public static boolean isAllowMobileDataOptionShown(Context context) {
        checkInitialized(3);
        // The option shows only if the resource allows it and the device reports mobile data
        // support; the device check runs again on every call.
        return showAllowMobiledataOption && DeviceChecks.isMobileDataSupported(context);
    }

    public static boolean isCallHomeButton() {
        checkInitialized(29);
        return callHomeButton;
    }

    public static boolean isInternalContactBookFilters() {
        checkInitialized(28);
        return internalContactBookFilters;
    }

    public static boolean isUseInHomeCountry() {
        checkInitialized(30);
        return useInHomeCountry;
    }

    public static boolean isMobileDataUnsupported(Context context) {
        checkInitialized(27);
        return !DeviceChecks.isMobileDataSupported(context);
    }

    /**
     * Logs and carries on. It neither throws nor initializes, and the id only tells the log which
     * getter was called too early.
     */
    private static void checkInitialized(int id) {
        if(!initialized) {
            Log.e("FeatureManager", "FeatureManager used but not initialized! " + id);
        }
    }

    /**
     * Get feature name.
     *
     * @param context   Context of the application.
     * @param accountId Account id.
     * @return Formatted account number or empty.
     */
    public static String getFeatureName(Context context, int accountId) {
        checkInitialized(56);

        // Returns an empty string when account numbers are off, no slots exist or getSlotAt
        // returns null. Only an empty slot list is checked here; the range of accountId is left to
        // getSlotAt.
        if (displayAccountNumber) {
            AccountSettings info = null;
            if (SettingsStore.getInstance().getSlotCount() > 0) {
                info = SettingsStore.getInstance().getSlotAt(accountId);
            }

            if (info != null) {
                return info.getFormattedNumber(context);
            }
        }
        return "";
    }

    static int getCustomizationId() {
        checkInitialized(40);
        return customization;
    }

    public static DefaultFontConfig getProfile() {
        // Only initialize sets the profile, so calling this first throws IllegalStateException.
        if(customizationProfile == null) {
            throw new IllegalStateException();
        }

        return customizationProfile;
    }

    public static void initialize(Context context) {
        // After the first successful run, later calls return at once, so changes to resources or
        // preferences such as smsMode are not picked up while the static fields live.
        if(initialized) {
            return;
        }
        Log.d("FeatureManager", "Initialization of featuremanager!");
        final Resources resources = context.getResources();

        automaticReinitialize = resources.getBoolean(BoolResourceIds.automatic_reinitialize_enabled);
        nativeScreenBlanker = resources.getBoolean(BoolResourceIds.use_native_screenblanker);

        final boolean smsOverIpFeature = resources.getBoolean(BoolResourceIds.enable_sms_over_ip);
        // SMS over IP needs both the resource switch and the smsMode preference, which counts as
        // true when it was never stored.
        smsOverIp = smsOverIpFeature && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("smsMode", true);
        dualMode = resources.getBoolean(BoolResourceIds.enable_dual_mode);
        multipleVoipCalls = resources.getBoolean(BoolResourceIds.enable_multiple_voip_calls);
        vcc = resources.getBoolean(BoolResourceIds.enable_vcc);
        callTransfer = resources.getBoolean(BoolResourceIds.enable_call_transfer);
        inviteFriendsOption = resources.getBoolean(BoolResourceIds.enable_invite_friends_option);
        anonymousCallsOption = resources.getBoolean(BoolResourceIds.enable_anonymous_calls_option);
        displayAccountNumber = resources.getBoolean(BoolResourceIds.display_account_number);
        showAllowMobiledataOption = resources.getBoolean(BoolResourceIds.show_allow_mobiledata_option);
        logLevel = resources.getInteger(ConfigIds.log_level);

        PackageInfo localPackageInfo = null;

        try {
            localPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384);
        } catch(PackageManager.NameNotFoundException e) {
            // A missing package is only printed; localPackageInfo stays null and debuggable ends
            // up false.
            e.printStackTrace();
        }

        debuggable = localPackageInfo != null && (localPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        debugMenu = resources.getBoolean(BoolResourceIds.debug_menu);

        provisioningWizard = resources.getBoolean(BoolResourceIds.prov_wiz_provisioning);
        internalContactBookFilters = resources.getBoolean(BoolResourceIds.internal_contact_book_filters);
        voicemailButton = resources.getBoolean(BoolResourceIds.voicemail_button);
        resources.getBoolean(BoolResourceIds.add_contact_button);
        callHomeButton = resources.getBoolean(BoolResourceIds.call_home_button);
        useInHomeCountry = resources.getBoolean(BoolResourceIds.use_in_home_country);
        signalStrengthChanges = resources.getBoolean(BoolResourceIds.signal_strength_changes_enabled);
        nqiBeep = resources.getBoolean(BoolResourceIds.nqi_beep_enabled);

        customization = resources.getInteger(ConfigIds.customization);

        tabUi = resources.getBoolean(BoolResourceIds.tabui);
        // Only 7, 8 and 11 get their own profile; any other id, such as 12, gets
        // DefaultFontConfig.
        switch(customization) {
            case 7:
                customizationProfile = new Customization7FontConfig();
                break;
            case 8:
                customizationProfile = new Customization8FontConfig();
                break;
            case 11:
                customizationProfile = new Customization11FontConfig();
                break;
            default:
                customizationProfile = new DefaultFontConfig();
                break;
        }

        // Set last, so if a resource lookup throws partway through, initialized stays false and
        // the next call starts over, while fields already assigned keep their values.
        initialized = true;
    }
}
