/*
 * Holds the provisioning wizard's settings as static fields backed by SecurePrefs. Most getters
 * load lazily: a null field is filled from SecurePrefs on first read and then kept. Each persisted
 * setter updates both the field and the stored value, so later reads need no further SecurePrefs
 * access. A few values (user name rules, access code length, delivery method, transient code,
 * host) live only in memory, and several wizard flags are read from SecurePrefs on every call.
 * applyResourceDefaults seeds CMS provisioning, URLs and API key from resources, building the
 * service URLs through setCmsRoot, whose path depends on getCmsVersion.
 */
package app.provisioning;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ixsarix.uniphone.BoolResourceIds;
import com.ixsarix.uniphone.ResourceIds2;
import com.ixsarix.uniphone.provisioning.cms.IpAddressProvider;
import com.ixsarix.uniphone.storage.SecurePrefs;

import app.settings.AccountSettings;
import app.settings.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class ProvisioningSettings {
    /**
     * For the boxed fields, null means not yet loaded; the matching getter reads SecurePrefs once
     * and caches the result.
     */
    private static Integer cmsVersion;
    private static Boolean requireSimLock;
    private static Boolean oneStepActivation;
    private static Boolean accountReactivationEnabled;
    private static Boolean wizardProvisioning;
    private static Boolean wizardAppStore;
    private static Integer cmsNameIndex;
    private static Integer mcc;
    private static Integer mnc;
    private static Integer roamingMnc;
    private static String challenge;
    private static String smsLastReport;
    private static String callLastReport;
    private static String account;
    /**
     * Starts as an empty string rather than null. getActivationCode therefore rereads the stored
     * value whenever the cached one is empty, including right after an empty code is set.
     */
    private static String provisionedCode = "";
    private static int accessCodeMinLength;
    private static int userNameType;
    private static int userNameMinLength;
    private static int userNameMaxLength;
    private static int codeDeliveryMethod;
    /**
     * WizardHost registered through setHost; null until a host registers.
     */
    private static WizardHost callbacks;
    private static String cmsApiKey;
    private static String cmsUrl;
    private static String notificationUrl;
    private static String oasUrl;

    /**
     * Kept only in memory, never written to SecurePrefs, so it is empty again in a new process.
     */
    private static String transientCode = "";

    public static boolean isWizardAppStore() {
        if (wizardAppStore == null)
            wizardAppStore = SecurePrefs.readBoolean("settings_wizard_app_store") ;

         return wizardAppStore;
    }

    public static boolean isCmsProvisioning() {
        if (wizardProvisioning == null)
            wizardProvisioning = SecurePrefs.readBoolean("settings_wizard_provisioning") ;

        return wizardProvisioning;
    }

    public static void setCmsProvisioning(boolean enabled) {
        // The field is set before persisting, so isCmsProvisioning reflects the new value at once.
        wizardProvisioning = enabled;
        SecurePrefs.writeBoolean("settings_wizard_provisioning", enabled);
    }

    /**
     * Stores the service bases of one CMS root (an entry of the CMS_Url array), for the CMS chooser
     * of the welcome page and the resource defaults.
     */
    public static void setCmsRoot(String root) {
        // Version 4 selects the v4 provisioning path and any other value selects v6, so
        // setCmsVersion has to run before this for the path to match. For a root R with version 6,
        // the CMS URL becomes R/cms_provisioning/rest/v6/client/. The analytics and notification
        // bases do not depend on the version.
        if (getCmsVersion() == 4) {
            setCmsUrl(root + "/cms_provisioning/rest/v4/client/");
        } else {
            setCmsUrl(root + "/cms_provisioning/rest/v6/client/");
        }
        setOasUrl(root + "/cms_analytics/rest/v1/client/");
        setNotificationUrl(root + "/cms_notifications/rest/v1/client/");
    }

    /**
     * Seeds the wizard settings from resources: CMS provisioning follows prov_wiz_provisioning, and
     * while no CMS is stored the CMS_Url entry at getCmsNameIndex (entry 0 when out of range) is
     * used.
     */
    public static void applyResourceDefaults(Context context) {
        Resources resources = context.getResources();
        // The provisioning flag is overwritten from resources on every call, whereas the URL and
        // API key below are filled in only while they are empty, so a stored CMS choice survives.
        setCmsProvisioning(resources.getBoolean(BoolResourceIds.prov_wiz_provisioning));
        if (getCmsUrl().isEmpty()) {
            String[] roots = resources.getStringArray(ResourceIds2.CMS_Url);
            if (roots.length > 0) {
                int index = getCmsNameIndex();
                // Out-of-range indexes fall back to the first entry: with index 2 and two roots,
                // roots[0] is used.
                setCmsRoot(roots[(index < roots.length) ? index : 0]);
            }
        }
        if (getCmsApiKey().isEmpty()) {
            String[] keys = resources.getStringArray(com.ixsarix.uniphone.R.array.CMS_ApiKey);
            if (keys.length > 0) {
                // The same stored index picks the key, so the root and the key come from matching
                // positions of the two arrays.
                setCmsApiKey(keys[(getCmsNameIndex() < keys.length) ? getCmsNameIndex() : 0]);
            }
        }
    }

    public static void setAccountReactivationEnabled(boolean enabled) {
        ProvisioningSettings.accountReactivationEnabled = enabled;
        SecurePrefs.writeBoolean("settings_wizard_account_reactivation_enabled", accountReactivationEnabled);
    }

    public static void setCallLastReport(String callLastReport) {
        ProvisioningSettings.callLastReport = callLastReport;
        SecurePrefs.writeString("settings_analytics_call_lastreport", callLastReport);
    }

    public static void setSmsLastReport(String smsLastReport) {
        ProvisioningSettings.smsLastReport = smsLastReport;
        SecurePrefs.writeString("settings_analytics_sms_lastreport", smsLastReport);
    }

    public static void setOneStepActivation(boolean enabled) {
        oneStepActivation = enabled;
        SecurePrefs.writeBoolean("settings_wizard_external_activation", oneStepActivation);
    }

    public static void activateWizard() {
        // Enables VoIP on the account of the current settings slot and marks that account
        // provisioned.
        AccountSettings account = SettingsStore.getInstance().getSlot();

        account.setVoipEnabled(true);
        account.markProvisioned();
    }

    public static void setProvisioningAccount(String provisioningAccount) {
        account = provisioningAccount;
        SecurePrefs.writeString("settings_provisioning_account", provisioningAccount);
    }

    public static void setActivationCode(String code) {
        provisionedCode = code;
        SecurePrefs.writeString("settings_provisioned_code", code);
    }

    public static void setProvisioningChallenge(String challenge) {
        ProvisioningSettings.challenge = challenge;
        SecurePrefs.writeString("settings_provisioning_challenge", challenge);
    }

    public static void setTransientCode(String code) {
        // Memory only, unlike setActivationCode, which also persists the code.
        transientCode = code;
    }

    /**
     * User name type, user name min/max length, access code min length (from the init reply) and
     * the code delivery method (from the activate reply) live only in memory and read as 0
     * until set.
     */
    public static void setUserNameType(int index) {
        userNameType = index;
    }

    public static void setUserNameMinLength(int index) {
        userNameMinLength = index;
    }

    public static void setUserNameMaxLength(int index) {
        userNameMaxLength = index;
    }

    public static void setAccessCodeMinLength(int index) {
        accessCodeMinLength = index;
    }

    public static void setCodeDeliveryMethod(int state) {
        codeDeliveryMethod = state;
    }

    public static void saveServiceProviderPins(List<IpAddressProvider> provider) {
        // Pins are flattened in provider order, four per provider (first to fourth), so provider k
        // occupies entries 4k to 4k+3. getProviderPin reads them back using the CMS index.
        List<String> pins = new ArrayList<String>();
        for (IpAddressProvider p : provider) {
            pins.add(p.firstPin);
            pins.add(p.secondPin);
            pins.add(p.thirdPin);
            pins.add(p.fourthPin);
        }

        SecurePrefs.writeList("settings_service_provider_pins", pins);
    }

    public static void setCmsNameIndex(int index) {
        cmsNameIndex = index;
        SecurePrefs.writeInt("setting_cms_name_index", index);
    }

    public static void setCmsApiKey(String apiKey) {
        cmsApiKey = apiKey;
        SecurePrefs.writeString("settings_service_provider_cms_api_key", apiKey);
    }

    public static void setCmsUrl(String cmsUrl) {
        ProvisioningSettings.cmsUrl = cmsUrl;
        SecurePrefs.writeString("settings_service_provider_cms_url", cmsUrl);
    }

    public static void setCmsVersion(int newVersion) {
        // if the version number didn't change, don't do anything
        if (cmsVersion == null || cmsVersion.intValue() != newVersion) {
            // Because the field starts null and is not loaded from storage here, the first call in
            // a process always writes, even when SecurePrefs already holds the same number.
            cmsVersion = newVersion;
            SecurePrefs.writeInt("settings_service_provider_cms_version", cmsVersion);
        }
    }

    public static void setMcc(int m) {
        mcc = m;
        // MCC, MNC and roaming MNC are stored under the "Wizard" scope, unlike the other keys,
        // which use the unscoped SecurePrefs calls.
        SecurePrefs.writeScopedInt("Wizard", "settings_service_provider_mcc", mcc);
    }

    public static void setMnc(int m) {
        mnc = m;
        SecurePrefs.writeScopedInt("Wizard", "settings_service_provider_mnc", mnc);
    }

    public static void setNotificationUrl(String notificationUrl) {
        ProvisioningSettings.notificationUrl = notificationUrl;
        SecurePrefs.writeString("settings_service_provider_notification_url", notificationUrl);
    }

    public static void setOasUrl(String oasUrl) {
        ProvisioningSettings.oasUrl = oasUrl;
        SecurePrefs.writeString("settings_service_provider_oas_url", oasUrl);
    }

    public static void setRequireSimLock(boolean requireSimLock) {
        ProvisioningSettings.requireSimLock = requireSimLock;
        SecurePrefs.writeBoolean("settings_service_provider_require_sim_lock", requireSimLock);
    }

    public static boolean hasCarrierPrivileges(Context context)
    {
        // Without the SIM-lock requirement the result is false. With it, API 29 and above ask
        // TelephonyManager whether the app holds carrier privileges, giving false when the service
        // is unavailable. Earlier API levels return true.
        if (isRequireSimLock())
        {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                return tm != null && tm.hasCarrierPrivileges();
            else
                return true;
        }
        else return false;
    }

    public static String getCallLastReport() {
        if (callLastReport == null)
            callLastReport = SecurePrefs.readString("settings_analytics_call_lastreport");

        return callLastReport;
    }

    public static void setRoamingMnc(int roamingMnc) {
        ProvisioningSettings.roamingMnc = roamingMnc;
        SecurePrefs.writeScopedInt("Wizard", "settings_service_provider_roaming_mnc", roamingMnc);
    }

    public static String getSmsLastReport() {
        if (smsLastReport == null)
            smsLastReport = SecurePrefs.readString("settings_analytics_sms_lastreport");

        return smsLastReport;
    }

    public static void setHost(WizardHost callbacks) {
        ProvisioningSettings.callbacks = callbacks;
    }

    public static String getProvisioningAccount() {
        if (account == null)
            account = SecurePrefs.readString("settings_provisioning_account");

        return account;
    }

    public static void setWizardAppStore(boolean wizardAppStore) {
        ProvisioningSettings.wizardAppStore = wizardAppStore;
        SecurePrefs.writeBoolean("settings_wizard_app_store", wizardAppStore);
    }

    public static String getActivationCode() {
        if (provisionedCode.isEmpty()) {
            provisionedCode = SecurePrefs.readString("settings_provisioned_code");
        }

        return provisionedCode;
    }

    public static String getProvisioningChallenge() {
        if (challenge == null)
            challenge = SecurePrefs.readString("settings_provisioning_challenge");

        return challenge;
    }

    public static String getTransientCode() {
        return transientCode;
    }

    public static int getUserNameType() {
        return userNameType;
    }

    public static int getUserNameMinLength() {
        return userNameMinLength;
    }

    public static int getAccessCodeMinLength() {
        return accessCodeMinLength;
    }

    public static int getUserNameMaxLength() {
        return userNameMaxLength;
    }

    public static int getCodeDeliveryMethod() {
        return codeDeliveryMethod;
    }

    public static IpAddressProvider getProviderPin() {
        // each provider occupies four consecutive entries
        int cmsIndex = getCmsNameIndex() * 4;

        List<String> pins = SecurePrefs.readList("settings_service_provider_pins");

        if ((cmsIndex + 3) > pins.size())
        {
            return null;
        }
        return new IpAddressProvider(
                pins.get(cmsIndex),
                pins.get(cmsIndex + 1),
                pins.get(cmsIndex + 2),
                pins.get(cmsIndex + 3));
    }

    public static int getCmsNameIndex() {
        // Shared by applyResourceDefaults, for the root and key choice, and by getProviderPin, for
        // the pin offset.
        if (cmsNameIndex == null)
            cmsNameIndex = SecurePrefs.readInt("setting_cms_name_index");

        return cmsNameIndex;
    }

    public static String getCmsApiKey() {
        if (cmsApiKey == null)
            cmsApiKey = SecurePrefs.readString("settings_service_provider_cms_api_key");

        return cmsApiKey;
    }

    public static String getCmsUrl() {
        if (cmsUrl == null)
            cmsUrl = SecurePrefs.readString("settings_service_provider_cms_url");

        return cmsUrl;
    }

    public static int getCmsVersion() {
        if (cmsVersion == null)
            cmsVersion = SecurePrefs.readInt("settings_service_provider_cms_version");

        return cmsVersion;
    }

    public static int getMcc() {
        if (mcc == null)
            mcc = SecurePrefs.readScopedInt("Wizard", "settings_service_provider_mcc");

        return mcc;
    }

    public static int getMnc() {
        if (mnc == null)
            mnc = SecurePrefs.readScopedInt("Wizard", "settings_service_provider_mnc");

        return mnc;
    }

    public static String getNotificationUrl() {
        if (notificationUrl == null)
            notificationUrl = SecurePrefs.readString("settings_service_provider_notification_url");

        return notificationUrl;
    }

    public static String getOasUrl() {
        if (oasUrl == null)
            oasUrl = SecurePrefs.readString("settings_service_provider_oas_url");

        return oasUrl;
    }

    public static int getRoamingMnc() {
        if (roamingMnc == null)
            roamingMnc = SecurePrefs.readScopedInt("Wizard", "settings_service_provider_roaming_mnc");

        return roamingMnc;
    }

    public static WizardHost getHost() {
        return callbacks;
    }

    public static boolean isAccountReactivationEnabled() {
        if (accountReactivationEnabled == null)
            accountReactivationEnabled = SecurePrefs.readBoolean("settings_wizard_account_reactivation_enabled");

        return accountReactivationEnabled;
    }

    public static boolean isOneStepActivation() {
        if (oneStepActivation == null)
            oneStepActivation = SecurePrefs.readBoolean("settings_wizard_external_activation");

        return oneStepActivation;
    }

    public static boolean isProvisioned() {
        // Not cached here: each call asks SettingsStore, so isAccountLoaded and isBadgeEnabled
        // follow the current state.
        return SettingsStore.getInstance().isProvisioned();
    }

    /**
     * True when a provisioned account is loaded, so the engine has an account to start with.
     */
    public static boolean isAccountLoaded() {
        return isProvisioned();
    }

    /**
     * Launcher badges are shown only while the app is provisioned; the launcher clears them before
     * the wizard opens.
     */
    public static boolean isBadgeEnabled() {
        return isProvisioned();
    }

    public static boolean isRequireSimLock() {
        if (requireSimLock == null)
            requireSimLock = SecurePrefs.readBoolean("settings_service_provider_require_sim_lock");

        return requireSimLock;
    }

    /**
     * Loaded lazily like the other fields; null means not yet read.
     */
    private static String subscriberId;

    /**
     * The IMSI of the SIM picked in the wizard; ActivateAccountTask tries that SIM only. Empty
     * when no SIM was picked.
     */
    public static void setSubscriberId(String imsi) {
        subscriberId = imsi;
        SecurePrefs.writeString("settings_provisioning_subscriber_id", imsi);
    }

    public static String getSubscriberId() {
        if (subscriberId == null)
            subscriberId = SecurePrefs.readString("settings_provisioning_subscriber_id");

        return subscriberId;
    }

    /**
     * Country code of the SIM whose number was filled in by the wizard.
     */
    public static void setCountryCode(String countryCode) {
        // Only written: no field caches it and nothing in this class reads it back.
        SecurePrefs.writeString("settings_provisioning_country_code", countryCode);
    }

    /**
     * True when the stored account name is an e-mail address.
     */
    public static boolean hasEmail() {
        // Goes through getProvisioningAccount, so the stored account is loaded if it is not cached
        // yet.
        return getProvisioningAccount().contains("@");
    }

    /**
     * User name types 1 (msisdn) and 3 (e-mail or msisdn) allow activation by phone number/SMS.
     */
    public static boolean isSmsActivationEnabled() {
        // userNameType is in memory only, so before setUserNameType runs it is 0 and neither SMS
        // nor e-mail activation is enabled.
        return userNameType == 1 || userNameType == 3;
    }

    /**
     * User name types 2 (e-mail) and 3 (e-mail or msisdn) allow activation by e-mail.
     */
    public static boolean isEmailActivationEnabled() {
        return userNameType == 2 || userNameType == 3;
    }

    /**
     * The wizard waits for the activation SMS until a code has been stored.
     */
    public static boolean isWaitingForSms() {
        // Because getActivationCode rereads storage while its cached code is empty, a code stored
        // elsewhere ends the wait on the next check.
        return getActivationCode().isEmpty();
    }

    /**
     * Wizard options without a writer in the client; they are read from SecurePrefs and are false
     * unless set there.
     */
    public static boolean isStartStepEnabled() {
        // Each call reads SecurePrefs directly; no field caches these flags.
        return SecurePrefs.readBoolean("settings_wizard_start_step_enabled");
    }

    public static boolean isStartStepHidden() {
        return SecurePrefs.readBoolean("settings_wizard_start_step_hidden");
    }

    public static boolean isEmptyResultSuccess() {
        return SecurePrefs.readBoolean("settings_wizard_empty_result_success");
    }

    public static boolean isBackToStart() {
        return SecurePrefs.readBoolean("settings_wizard_back_to_start");
    }

    public static boolean isEmailConfirmationRequired() {
        return SecurePrefs.readBoolean("settings_wizard_email_confirmation_required");
    }

}
