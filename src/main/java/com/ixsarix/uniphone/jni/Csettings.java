/*
 * Serves configuration values to callers through static methods, and each one reads one of three
 * places: the current account slot from SettingsStore, the default SharedPreferences with a
 * fallback taken from an app resource id, or the encrypted and secure stores. Some methods return
 * fixed constants instead. Most slot reads turn an IllegalStateException into an empty string,
 * false or a resource default, but several let it reach the caller. The preference helpers share
 * two static fields that UpdateService fills from the UniPhoneService singleton, and a helper
 * given a null context falls back to that cached service, refreshing it first when it is null. The
 * plain-preference setters write only when the stored value differs, and they commit
 * synchronously.
 */
package com.ixsarix.uniphone.jni;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.ixsarix.uniphone.AppResources;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.ConfigIds;
import com.ixsarix.uniphone.ResourceIds2;
import com.ixsarix.uniphone.BoolResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.storage.EncryptedSharedPreferences;
import com.ixsarix.uniphone.storage.SecurePrefs;
import com.ixsarix.uniphone.wrappers.AudioCodecContainer;
import com.ixsarix.uniphone.wrappers.AudioCodecPrioContainer;
import com.ixsarix.uniphone.wrappers.HotspotCredentials;
import com.ixsarix.uniphone.wrappers.XcapCredentials;

import app.permission.PermissionHelper;
import app.settings.AccountSettings;
import app.settings.SettingsStore;
import app.settings.SimController;
import app.settings.SimInfo;
import app.telephony.SimOperatorUtils;
import app.telephony.TelephonyApi;

import app.platform.DeviceChecks;
import telephony.PhoneManagerProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
    Ce fichier est une implémentation d'une liaison native en langage Java.
 */
@SuppressWarnings("UnusedReturnValue")
public class Csettings  {

	private static final String LOG_TAG = Csettings.class.getSimpleName();

	/**
	 * These two static fields are shared by every method and are filled only by UpdateService.
	 * Until the constructor, getVoipVolume, isSmsNotificationsEnabled or a helper with a null
	 * context has run it, both are null, and methods that read m_UniPhoneResources directly in
	 * their fallback branches depend on that earlier call.
	 */
	private static UniPhoneService m_UniPhoneService;
	private static Resources m_UniPhoneResources;

	/**
	 * Caches the current UniPhoneService singleton and its Resources. When no instance exists,
	 * m_UniPhoneService is set to null before the throw and m_UniPhoneResources keeps whatever it
	 * held before, so callers that catch the exception must not assume both fields were cleared.
	 */
	private static void UpdateService() {
		m_UniPhoneService = UniPhoneService.getInstance();
		if (m_UniPhoneService == null) throw new IllegalStateException();
		m_UniPhoneResources = m_UniPhoneService.getResources();
	}

	/**
	 * Creating an instance only refreshes the shared statics; the object itself holds no state.
	 */
	public Csettings() {
		UpdateService();
	}

	//['get' methods]
	public static int getCallVolumeWithoutHeadset() {
		UniPhoneLog.d(LOG_TAG, "getCallVolumeWithoutHeadset");
		// If the cached service is null, the int helper calls UpdateService first, which throws
		// when no service is running. It falls back to the ConfigIds integer resource when the key
		// has never been stored.
		return getIntPreferenceWithDefaultResource(m_UniPhoneService, "call_volume_without_headset", ConfigIds.call_volume_without_headset_default);
	}

	public static int getCallVolumeWithHeadset() {
		UniPhoneLog.d(LOG_TAG, "getCallVolumeWithHeadset");
		return getIntPreferenceWithDefaultResource(m_UniPhoneService, "call_volume_with_headset", ConfigIds.call_volume_with_headset_default);
	}

	public static String getCurrentRingtone(Context context) {
		UniPhoneLog.d(LOG_TAG, "getCurrentRingtone");
		// Reads through the given context; a null context falls back to the cached service.
		return getStringPreferenceWithDefaultResource(context, "ringtone", StringResourceIds.custom_ringtone_default);
	}

	@Deprecated
	public static String getHomeCountry() {
		return "";
	}

	public static int getPtime(){
		return 0;
	}

	public static String getSipOutboundProxy() {
		// getSlot can throw IllegalStateException. The SIP credential getters turn that into an
		// empty string so the caller always receives a non-exception result.
		try { return SettingsStore.getInstance().getSlot().getOutboundProxy(); } catch (IllegalStateException exc) { return ""; }
	}

	public static String getSipPassword() {
		try { return SettingsStore.getInstance().getSlot().getSipPassword(); } catch (IllegalStateException exc) { return ""; }
	}

	public static String getSipProxy() {
		try { return SettingsStore.getInstance().getSlot().getSipProxy(); } catch (IllegalStateException exc) { return ""; }
	}

	public static String getSipUserName() {
		try { return SettingsStore.getInstance().getSlot().getSipUserName(); } catch (IllegalStateException exc) { return ""; }
	}

	public static String getSipAuthenticationUser() {
		UniPhoneLog.d(LOG_TAG, "getSipAuthenticationUser");
		String result = "";
		// result starts as an empty string, so a throw from the slot leaves it empty, matching the
		// neighbouring getters.
		try { result = SettingsStore.getInstance().getSlot().getSipAuthenticationUser(); } catch (IllegalStateException ignored) { }
		return result;
	}

	public static int getSipPort() {
		UniPhoneLog.d(LOG_TAG, "getSipPort");
		// The SIP port comes from the plain preferences, not from the slot, with the ConfigIds
		// value as default.
		return getIntPreferenceWithDefaultResource(m_UniPhoneService, "sip_port", ConfigIds.sip_port_default);
	}

	public static String getSipNumber() {
		// Returns the same value as getSipUserName, including its empty-string fallback.
		return getSipUserName();
	}

	public static int getSipRegistrationTimeout() {
		int result;
		// The fallback reads m_UniPhoneResources directly, so it depends on UpdateService having
		// run before a slot failure occurs.
		try { result = SettingsStore.getInstance().getSlot().getRegistrationExpiry(); } catch (IllegalStateException exc) {
			result = m_UniPhoneResources.getInteger(ConfigIds.settings_sip_advanced_sip_timeout_default);
		}
		UniPhoneLog.d(LOG_TAG, "getSipRegistrationTimeout: " + result);
		return result;
	}

	public static int getRtpMinPort() {
		// The RTP range is fixed at 4000 to 4098 and ignores any preference.
		return 4000;
	}

	public static int getRtpMaxPort() {
		return 4098;
	}

	public static String getVccNumber() {
		UniPhoneLog.d(LOG_TAG, "getVccNumber");
		return getStringPreference(m_UniPhoneService, "settings_vcc_vcc_number", "");
	}

	public static int getVccType() {
		// The VCC type is stored as a string and parsed here. Integer.parseInt throws
		// NumberFormatException when the stored or default text is empty or not a number.
		int result = Integer.parseInt(getStringPreferenceWithDefaultResource(m_UniPhoneService, "settings_vcc_vcc_type", StringResourceIds.settings_vcc_vcc_type_default));
		UniPhoneLog.d(LOG_TAG, "getVccType: " + result);
		return result;
	}

	public static String getVccSessionTransferNumber() {
		UniPhoneLog.d(LOG_TAG, "getVccSessionTransferNumber");
		return getStringPreference(m_UniPhoneService, "settings_vcc_vcc_session_transfer_number", "");
	}

	public static int getDtmfMode() {
		int result = 0;
		// When the slot is unavailable, the string resource default is parsed as the DTMF mode. It
		// is read through m_UniPhoneResources, so the statics must already be set.
		try { result = SettingsStore.getInstance().getSlot().getDtmfMode(); } catch (IllegalStateException exc) {
			result = Integer.parseInt(m_UniPhoneResources.getString(StringResourceIds.settings_sip_advanced_dtmf_mode_default));
		}
		return result;
	}

	public static int getIlbcMode() {
		return 0;
	}

	public static int getVccServiceLevel() {
		// The same string-to-int parse as getVccType. isVccNumberEnabled relies on this value,
		// including its resource default when the key is unset.
		int result = Integer.parseInt(getStringPreferenceWithDefaultResource(m_UniPhoneService, "settings_vcc_vcc_service_level", StringResourceIds.settings_vcc_vcc_service_level_default));
		UniPhoneLog.d(LOG_TAG, "getVccServiceLevel: " + result);
		return result;
	}

	public static String getVccSessionTransferIdentifier() {
		UniPhoneLog.d(LOG_TAG, "getVccSessionTransferIdentifier");
		return getStringPreference(m_UniPhoneService, "settings_vcc_vcc_session_transfer_identifier", "");
	}

	public static int getRssiLowLevel() {
		UniPhoneLog.d(LOG_TAG, "getRssiLowLevel");
		return getIntPreferenceWithDefaultResource(m_UniPhoneService, "rssi_low_level", ConfigIds.rssi_low_level_default);
	}

	public static int getRssiHighLevel() {
		UniPhoneLog.d(LOG_TAG, "getRssiHighLevel");
		return getIntPreferenceWithDefaultResource(m_UniPhoneService, "rssi_high_level", ConfigIds.rssi_high_level_default);
	}

	public static int getRssiEnableLevel() {
		UniPhoneLog.d(LOG_TAG, "getRssiEnableLevel");
		return getIntPreferenceWithDefaultResource(m_UniPhoneService, "rssi_enable_level", ConfigIds.rssi_enable_level_default);
	}

	public static int getRssiDisableLevel() {
		UniPhoneLog.d(LOG_TAG, "getRssiDisableLevel");
		return getIntPreferenceWithDefaultResource(m_UniPhoneService, "rssi_disable_level", ConfigIds.rssi_disable_level_default);
	}

	public static int getNqiTimeSerieLength(Context context) {
		UniPhoneLog.d(LOG_TAG, "getNqiTimeSerieLength");
		// The NQI readers take an explicit context, so they can run with any context; a null
		// context uses the cached service.
		return getIntPreferenceWithDefaultResource(context, "nqi_time_serie_length", ConfigIds.nqi_time_serie_length_default);
	}

	public static int getNqiPacketLossMidTreshold(Context context) {
		UniPhoneLog.d(LOG_TAG, "getPacketLossMidTreshold");
		return getIntPreferenceWithDefaultResource(context, "nqi_packet_loss_mid_threshold", ConfigIds.nqi_packet_loss_mid_treshold_default);
	}

	public static int getNqiPacketLossLowTreshold(Context context) {
		UniPhoneLog.d(LOG_TAG, "getPacketLossLowTreshold");
		return getIntPreferenceWithDefaultResource(context, "nqi_packet_loss_low_threshold", ConfigIds.nqi_packet_loss_low_treshold_default);
	}

	public static int getNqiPacketJitterMidTreshold(Context context) {
		UniPhoneLog.d(LOG_TAG, "getPacketJitterMidTreshold");
		return getIntPreferenceWithDefaultResource(context, "nqi_packet_jitter_mid_threshold", ConfigIds.nqi_packet_jitter_mid_treshold_default);
	}

	public static int getNqiPacketJitterLowTreshold(Context context) {
		UniPhoneLog.d(LOG_TAG, "getPacketJitterLowTreshold");
		return getIntPreferenceWithDefaultResource(context, "nqi_packet_jitter_low_threshold", ConfigIds.nqi_packet_jitter_low_treshold_default);
	}

	public static int getNqiCalculatedLevel() {
		UniPhoneLog.d(LOG_TAG, "getNqiCalculatedLevel");
		return getIntPreferenceWithDefaultResource(m_UniPhoneService, "nqi_calculated_level", ConfigIds.nqi_calculated_level_default);
	}
	/**
	 * The device feature mask is always 0.
	 */
	public static int getDeviceFeatures(){ return 0; }
	public static int getDeviceSamplingFrequency() {
		// Returns 16000 no matter what setDeviceSamplingFrequency has stored under
		// audio_hw_samplingfreq.
		return 16000;
	}

	@Deprecated
	public static boolean isQueryDialingLineEnabled() {
		// This is the plain negation of the Wi-Fi line preference, evaluated against the cached
		// service.
		return !isPrefersWiFiLineEnabled(m_UniPhoneService);
	}

	@SuppressLint("MissingPermission")
	public static boolean isPrefersWiFiLineEnabled(Context context) {
		// result starts true, so the method answers true when permission set 1004 is not granted
		// or when no lines are reported.
		boolean result = true;
		boolean permission;

		UniPhoneService uniPhone = UniPhoneService.getInstance();
		// Uses the running service's line manager when one exists; otherwise it builds a
		// TelephonyApi from the given context.
		TelephonyApi lineManager = uniPhone != null ? uniPhone.getLineManager() : SimOperatorUtils.create(context, null, PhoneManagerProvider.create(context));


		permission = PermissionHelper.arePermissionsGranted(context, 1004);

		if (permission) {
			result = true;

			// onLinesUpdated returns the line count that picks which preference key is read.
			int sim_count = lineManager.onLinesUpdated();

			// With a count of 1, the single-SIM key settings_misc_prefered_line is read. Any other
			// non-zero count, such as 2, reads the multisim key with its own resource default. A
			// count of 0 keeps true.
			if (sim_count != 0) {
				if (sim_count == 1 )
					result = getBooleanPreferenceWithDefaultResource(context, "settings_misc_prefered_line", BoolResourceIds.settings_misc_prefer_wifiline_default);
				else
					result = getBooleanPreferenceWithDefaultResource(context, "settings_misc_prefered_line_multisim", BoolResourceIds.settings_misc_prefer_wifiline_default_multisim);
			}
		}
		// Logs the result of whichever branch was taken before returning it.
		UniPhoneLog.d(LOG_TAG, "isPrefersWiFiLineEnabled: " + result);
		return result;
	}

	public static boolean isEarlyMediaEnabled() {
		boolean result = getBooleanPreferenceWithDefaultResource(m_UniPhoneService, "is_early_media_enabled", BoolResourceIds.is_early_media_enabled_default);
		// A missing key yields the BoolResourceIds default through the boolean helper.
		UniPhoneLog.d(LOG_TAG, "isEarlyMediaEnabled: " + result);
		return result;
	}

	public static boolean isVccNumberEnabled() {
		// This goes through getVccServiceLevel, so an unset key follows the resource default. The
		// RSSI checks below treat an unset key as "0" instead.
		boolean result = getVccServiceLevel() != 0;
		UniPhoneLog.d(LOG_TAG, "isVccNumberEnabled: " + result);
		return result;
	}

	public static boolean getUseVad(){
		return false;
	}
	public static boolean getVoipIsReady(Context context) {
		// Unlike most readers, the default here is a literal false, not a resource.
		return  getBooleanPreference(context, "voip_is_ready", false);
	}

	public static int getVoipVolume(Context context) {
		// Refreshes the statics on every call, so it throws IllegalStateException when no service
		// is running, even when a context is passed.
		UpdateService();
		int result = getIntPreferenceWithDefaultResource(context, "voip_volume", ConfigIds.voip_volume_default);
		UniPhoneLog.d(LOG_TAG, "getVoipVolume: " + result);
		return result;
	}

	/**
	 * getSlot is called outside any try, so an IllegalStateException from it reaches the caller. A
	 * missing STUN server config gives an empty string.
	 */
	public static String getStunPassword() {
		SimInfo simInfo = SettingsStore.getInstance().getSlot().getStunServer();
		return simInfo != null ? simInfo.getImsi() : "";
	}

	public static String getStunServerAddress() {
		// The lookup is the same as for getStunPassword, with no catch around getSlot. The address
		// comes from the entry's getDeviceId value, and the username below from getMsisdn.
		SimInfo simInfo = SettingsStore.getInstance().getSlot().getStunServer();
		return simInfo != null ? simInfo.getDeviceId() : "";
	}

	public static String getStunUsername() {
		SimInfo simInfo = SettingsStore.getInstance().getSlot().getStunServer();
		return simInfo != null ? simInfo.getMsisdn() : "";
	}

	/**
	 * Reads the TURN server config. An empty string is returned when it is absent.
	 */
	public static String getTurnPassword() {
		SimInfo simInfo = SettingsStore.getInstance().getSlot().getTurnServer();
		return simInfo != null ? simInfo.getImsi() : "";
	}

	public static String getTurnServerAddress() {
		// These TURN readers mirror the STUN ones: the address comes from getDeviceId, the
		// username from getMsisdn, and an absent entry gives an empty string. Exceptions from
		// getSlot propagate.
		SimInfo simInfo = SettingsStore.getInstance().getSlot().getTurnServer();
		return simInfo != null ? simInfo.getDeviceId() : "";
	}

	public static String getTurnUsername() {
		SimInfo simInfo = SettingsStore.getInstance().getSlot().getTurnServer();
		return simInfo != null ? simInfo.getMsisdn() : "";
	}

	public static String getExternalLinePrefix() {
		UniPhoneLog.d(LOG_TAG, "getExternalLinePrefix");
		// A plain preference read with an empty-string default; no slot lookup is made.
		return getStringPreference(m_UniPhoneService, "settings_number_conversion_external_prefix", "");
	}

	public static String getNationalDialPrefix() {
		UniPhoneLog.d(LOG_TAG, "getNationalDialPrefix");

		try {
			// Reads the slot first. On IllegalStateException it resolves the resource through the
			// cached service, which must already be non-null.
			return SettingsStore.getInstance().getSlot().getNationalDialPrefix();
		} catch (IllegalStateException exc) {
			return m_UniPhoneService.getString(StringResourceIds.settings_number_conversion_national_prefix_default);
		}
	}

	public static int getMaxInternalNumberLength() {
		UniPhoneLog.d(LOG_TAG, "getMaxInternalNumberLength");
		return getIntPreferenceWithDefaultResource(m_UniPhoneService, "settings_number_conversion_max_num_len", ConfigIds.settings_number_conversion_max_num_len_default);
	}

	public static String getAreaCode() {
		UniPhoneLog.d(LOG_TAG, "getAreaCode");

		try {
			// The area code is the slot's country code, with a string resource as the fallback.
			return SettingsStore.getInstance().getSlot().getCountryCode();
		} catch (IllegalStateException exc) {
			return m_UniPhoneService.getString(StringResourceIds.settings_number_conversion_region_code_default);
		}
	}

	public static String getConvertPlusTo() {
		UniPhoneLog.d(LOG_TAG, "getConvertPlusTo");
		// The plus-conversion text comes from preferences, with the string resource as the
		// default.
		return getStringPreferenceWithDefaultResource(m_UniPhoneService, "settings_number_conversion_convert_plus", StringResourceIds.settings_number_conversion_convert_plus_default);
	}

	public static int getTransportSRTPUse() {
		int result = 0;
		// The SRTP use value comes from the slot. On failure, the string resource is parsed as an
		// integer through m_UniPhoneResources.
		try { result = SettingsStore.getInstance().getSlot().getSrtpUse(); } catch (IllegalStateException exc) {
			result = Integer.parseInt(m_UniPhoneResources.getString(StringResourceIds.settings_sip_advanced_transport_srtp_use_default));
		}

		UniPhoneLog.d(LOG_TAG, "getTransportSRTPUse: " + result);
		return result;
	}

	public static int getTransportMode() {
		int result = 0;
		// Follows the same slot-then-parsed-resource pattern as getTransportSRTPUse, for the SIP
		// transport mode.
		try { result = SettingsStore.getInstance().getSlot().getSipTransportMode(); } catch (IllegalStateException exc) {
			result = Integer.parseInt(m_UniPhoneResources.getString(StringResourceIds.settings_sip_advanced_transport_mode_default));
		}
		UniPhoneLog.d(LOG_TAG, "getTransportMode: " + result);
		return result;
	}

	public static int getSmsRoutingPolicy() {
		int result = 0;
		try { result = SettingsStore.getInstance().getSlot().getSmsRoutingPolicy(); } catch (IllegalStateException exc) {
			// Follows the same pattern again: slot value first, then the parsed string resource
			// when the slot is unavailable.
			result = Integer.parseInt(m_UniPhoneResources.getString(StringResourceIds.settings_sms_routing_policy_default));
		}
		UniPhoneLog.d(LOG_TAG, "getSmsRoutingPolicy: " + result);
		return result;
	}

	public static int getSmsReferenceCounter() {
		UniPhoneLog.d(LOG_TAG, "getSmsReferenceCounter");
		// The counter lives in SecurePrefs rather than the default preferences.
		// setSmsReferenceCounter writes the same key, so reads and writes stay paired.
		return SecurePrefs.readInt("settings_sms_reference_counter");
	}

	public static int getSmsTimeToLive() {
		UniPhoneLog.d(LOG_TAG, "getSmsTimeToLive");

		try {
			// The slot value is used when available; otherwise the ConfigIds integer resource is
			// used.
			return SettingsStore.getInstance().getSlot().getSmsTimeToLive();
		} catch (IllegalStateException exc) {
			return m_UniPhoneResources.getInteger(ConfigIds.settings_sms_time_to_live_default);
		}
	}

	public static String getSmscAddress() {
		// An unavailable slot means an empty SMSC address.
		try { return SettingsStore.getInstance().getSlot().getSmscAddress(); } catch (IllegalStateException exc) { return "";}
	}

	public static String getDnsServer1() {
		UniPhoneLog.d(LOG_TAG, "getDnsServer1");
		// Both DNS servers are plain preferences with string resource defaults.
		return getStringPreferenceWithDefaultResource(m_UniPhoneService, "settings_misc_general_dns_server_1", StringResourceIds.settings_misc_general_dns_server_1_default);
	}

	public static String getDnsServer2() {
		UniPhoneLog.d(LOG_TAG, "getDnsServer2");
		return getStringPreferenceWithDefaultResource(m_UniPhoneService, "settings_misc_general_dns_server_2", StringResourceIds.settings_misc_general_dns_server_2_default);
	}

	public static String getPbxAnchoringNumber() {
		UniPhoneLog.d(LOG_TAG, "getPbxAnchoringNumber");
		// An empty string means no PBX anchoring number has been stored.
		return getStringPreference(m_UniPhoneService, "settings_misc_routing_pbx_number", "");
	}

	public static String getPbxAnchoringEnd() {
		UniPhoneLog.d(LOG_TAG, "getPbxAnchoringEnd");
		return getStringPreferenceWithDefaultResource(m_UniPhoneService, "settings_misc_routing_end_number_with", StringResourceIds.settings_misc_routing_end_number_with_default);
	}

	public static String getRecordCallFilePath() {
		UniPhoneLog.d(LOG_TAG, "getRecordCallFilePath");
		// The three record-call values default to an empty string when never stored.
		// setRecordCallLastFileName updates only the last-file-name key.
		return getStringPreference(m_UniPhoneService, "settings_record_call_file_path", "");
	}

	public static String getRecordCallFilePrefix() {
		UniPhoneLog.d(LOG_TAG, "getRecordCallFilePrefix");
		return getStringPreference(m_UniPhoneService, "settings_record_call_file_prefix", "");
	}

	public static String getRecordCallFileLastFileName() {
		UniPhoneLog.d(LOG_TAG, "getRecordCallFileLastFileName");
		return getStringPreference(m_UniPhoneService, "settings_record_call_last_file_name", "");
	}

	public static String getTLS_CertPath() {
		String result;
		String rootCertPath = "/rootcert.pem";
		// The path is the external storage root with "/rootcert.pem" appended.
		File certFile = new File(Environment.getExternalStorageDirectory() + rootCertPath);
		// The path is returned only when the file exists at call time; otherwise an empty string
		// is returned.
		result = certFile.exists() ? certFile.getPath() : "";

		return result;
	}

	public static String getTLS_PrivateKeyPath() {
		return "";
	}

	public static String getTLS_Password() {
		return "";
	}

	public static boolean getTLS_VerifyServer() {
		// TLS server verification is a boolean preference with a resource default.
		return getBooleanPreferenceWithDefaultResource(m_UniPhoneService, "settings_sip_advanced_tls_verify_server", BoolResourceIds.settings_sip_advanced_tls_verify_server_default);
	}

	public static String getTLS_CAListPath() {
		return "";
	}

	public static String getClientAppVersion() {
		// Delegates to PermissionHelper for the version name.
		return PermissionHelper.getAppVersionName();
	}

	@Deprecated
	public static String getZonUserUrl(Context context) {
		// Passing a null context makes the helper fall back to the cached service.
		String result = getStringPreferenceWithDefaultResource(context, "settings_zon_login_user_url", StringResourceIds.settings_zon_user_url_default);
		UniPhoneLog.d(LOG_TAG, "getZonUserUrl: " + result);
		return result;
	}

	@SuppressLint("HardwareIds")
	public static String getUniqueValueForSecureStorage() {
		String result;
		UniPhoneLog.d(LOG_TAG, "getUniqueValueForSecureStorage");
		// The service is refreshed only when the cached one is null, unlike getVoipVolume, which
		// refreshes every time.
		if (m_UniPhoneService == null) {
			UpdateService();
		}
		Context unikContext = m_UniPhoneService.getApplicationContext();
		ContentResolver contentResolver = unikContext.getContentResolver();
		// Reads the Settings.Secure android_id value through the application context's
		// ContentResolver. Settings.Secure.getString returns null when the setting is absent.
		result = Settings.Secure.getString(contentResolver, "android_id");
		return result;
	}

	@Deprecated
	public static String getZonBackupSipProxy() {
		return getStringPreferenceWithDefaultResource(m_UniPhoneService, "settings_zon_login_backup_sip_proxy", StringResourceIds.settings_zon_backup_sip_proxy_default);
	}

	/**
	 * Reads a boolean that should live in encrypted storage, migrating any plain copy first. It
	 * returns false when the key exists in neither store.
	 */
	private static boolean getSecuredBooleanPreference(Context context, String key) {
		boolean result = false;

		// With no context and no running service, the method returns false instead of throwing.
		if (context == null) {
			if (m_UniPhoneService == null) {
				try {
					UpdateService();
				} catch (IllegalStateException exc) {
					return false;
				}
			}

			context = m_UniPhoneService;
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

		// A plain value found here takes priority over the encrypted one and replaces it. For
		// example, a stale plain true overwrites an encrypted false, and true is returned.
		if (pref.contains(key)) {
			// A plain value is moved into the secure storage
			result = pref.getBoolean(key, false);
			// The encrypted write comes before the plain removal, so the value is never absent
			// from both stores at once.
			setSecuredBooleanPreference(context, key, result);
			pref.edit().remove(key).apply();
		} else {
			// A new EncryptedSharedPreferences is built on each call and is consulted only when no
			// plain copy existed.
			SharedPreferences securePref = new EncryptedSharedPreferences(context.getApplicationContext());
			if (securePref.contains(key)) {
				UniPhoneLog.d(LOG_TAG, "SECURE");
				result = securePref.getBoolean(key, false);
			}
		}

		return result;
	}

	/**
	 * Unlike getSecuredBooleanPreference, a missing service here lets the IllegalStateException
	 * from UpdateService propagate.
	 */
	private static void setSecuredBooleanPreference(Context context, String key, boolean value) {
		if (context == null) {
			if (m_UniPhoneService == null)
				UpdateService();

			context = m_UniPhoneService;
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

		// The plain copy is dropped first. Otherwise the next getSecuredBooleanPreference would
		// find it, and that older value would overwrite the encrypted one.
		if (pref.contains(key)) {
			pref.edit().remove(key).apply();
		}

		UniPhoneLog.d(LOG_TAG, "SECURE");
		// The encrypted write uses apply, so it is asynchronous, unlike the commit used by the
		// plain setters.
		new EncryptedSharedPreferences(context.getApplicationContext()).edit().putBoolean(key, value).apply();
	}

	@SuppressLint("CommitPrefEdits")
	@SuppressWarnings("ApplySharedPref")
	private static void setBooleanPreference(Context context, String key, boolean value) {
		// A null context resolves to the cached service, refreshing it first. That refresh throws
		// when no service is running.
		if (context == null) {
			if (m_UniPhoneService == null) { UpdateService(); }
			context = m_UniPhoneService;
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		// The contains check matters: without it, writing false for a missing key would compare
		// against getBoolean's default of false and be skipped. The key would then stay absent and
		// later reads would keep using the resource default.
		if (pref.contains(key)) {
			if (pref.getBoolean(key, false) == value) {
				// Value has not been changed
				return;
			}
		}

		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putBoolean(key, value);
		// commit writes synchronously, so a read right after this call sees the new value.
		prefEditor.commit();
	}

	private static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
		// When no context is given and no service exists, the caller's default is returned instead
		// of an exception.
		if (context == null) {
			if (m_UniPhoneService == null) {
				try {
					UpdateService();
				} catch (IllegalStateException exc) {
					return defaultValue;
				}
			}
			context = m_UniPhoneService;
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(key, defaultValue);
	}

	/**
	 * The resource default is resolved before delegating. A null context with no running service
	 * throws here rather than falling back as getBooleanPreference does.
	 */
	private static boolean getBooleanPreferenceWithDefaultResource(Context context, String key, int defaultResource) {
		if (context == null) {
			if (m_UniPhoneService == null) { UpdateService(); }
			context = m_UniPhoneService;
		}

		Resources res = context.getResources();
		boolean defaultValue = res.getBoolean(defaultResource);
		return getBooleanPreference(context, key, defaultValue);
	}

	@SuppressLint("CommitPrefEdits")
	@SuppressWarnings("ApplySharedPref")
	private static void setStringPreference(Context context, String key, String value) {

		if (context == null) {
			if (m_UniPhoneService == null) { UpdateService(); }
			context = m_UniPhoneService;
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		// A value equal to the stored one is skipped. The contains check means a missing key is
		// always written, even when the new value is an empty string.
		if (pref.contains(key)) {
			if (value.equals(pref.getString(key, ""))) {
				// Value has not been changed
				return;
			}
		}

		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString(key, value);

		// Like the boolean setter, commit makes the write visible before the method returns.
		prefEditor.commit();
	}

	private static String getStringPreference(Context context, String key, String defaultValue) {

		if (context == null) {
			if (m_UniPhoneService == null) {
				try {
					UpdateService();
				} catch (IllegalStateException exc) {
					return defaultValue;
				}
			}

			context = m_UniPhoneService;
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(key, defaultValue);
	}

	private static String getStringPreferenceWithDefaultResource(Context context, String key, int defaultResource) {
		if (context == null) {
			if (m_UniPhoneService == null) { UpdateService(); }
			context = m_UniPhoneService;
		}

		Resources res = context.getResources();
		String defaultValue = res.getString(defaultResource);
		return getStringPreference(context, key, defaultValue);
	}

	@SuppressLint("CommitPrefEdits")
	@SuppressWarnings("ApplySharedPref")
	private static void setIntPreference(Context context, String key, int value) {

		// There is no null-context fallback here, so callers must pass a non-null context.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		if (pref.contains(key)) {
			// The contains check keeps a first write of 0 from being skipped because of getInt's
			// default of 0.
			if (value == pref.getInt(key, 0)) {
				// Value has not been changed
				return;
			}
		}

		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putInt(key, value);

		prefEditor.commit();
	}

	/**
	 * This is the int counterpart of getBooleanPreference: when there is no context and no
	 * service, the given default is returned.
	 */
	private static int getIntPreference(Context context, String key, int defaultValue) {

		if (context == null) {
			if (m_UniPhoneService == null) {
				try {
					UpdateService();
				} catch (IllegalStateException exc) {
					return defaultValue;
				}
			}

			context = m_UniPhoneService;
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(key, defaultValue);
	}

	/**
	 * Resolves the integer resource default and delegates. A null context with no service throws
	 * from UpdateService.
	 */
	private static int getIntPreferenceWithDefaultResource(Context context, String key, int defaultResource) {
		if (context == null) {
			if (m_UniPhoneService == null) { UpdateService(); }
			context = m_UniPhoneService;
		}

		Resources res = context.getResources();
		int defaultValue = res.getInteger(defaultResource);
		return getIntPreference(context, key, defaultValue);
	}

	//['is' methods]
	@SuppressWarnings("unused")
	public static boolean isStunEnabled() {
		boolean result = false;
		// Bit 0 of the slot's STUN flags enables STUN. For example, flags 3 give true here and in
		// isStunEnabledOnIpv6, while flags 2 give false here.
		try { result = (SettingsStore.getInstance().getSlot().getStunFlags() & 1) > 0; } catch (IllegalStateException ignored) { }
		return result;
	}

	@SuppressWarnings("unused")
	public static boolean isStunEnabledOnIpv6() {
		boolean result = false;
		// Bit 1 controls IPv6. Flags 1 give false, flags 2 or 3 give true. An unavailable slot
		// gives false.
		try { result = (SettingsStore.getInstance().getSlot().getStunFlags() & 2) > 0; } catch (IllegalStateException ignored) { }
		return result;
	}

	public static boolean isPbxAnchoringEnabled() {
		// Reads a boolean preference through the resource-default helper and logs the result.
		boolean result = getBooleanPreferenceWithDefaultResource(m_UniPhoneService, "settings_misc_routing_pbx_routing", BoolResourceIds.settings_misc_routing_pbx_routing_default);
		UniPhoneLog.d(LOG_TAG, "isPbxAnchoringEnabled: " + result);
		return result;
	}

	public static boolean isOperatorAnchoringEnabled() {
		boolean result = getBooleanPreferenceWithDefaultResource(m_UniPhoneService, "settings_misc_routing_operator_routing", BoolResourceIds.settings_misc_routing_operator_routing_default);
		UniPhoneLog.d(LOG_TAG, "isOperatorAnchoringEnabled: " + result);
		return result;
	}

	public static boolean isHeadsetEnabled() {
		// Same pattern: a boolean preference whose default comes from BoolResourceIds.
		boolean result = getBooleanPreferenceWithDefaultResource(m_UniPhoneService, "is_headset_enabled", BoolResourceIds.is_headset_enabled_default);
		UniPhoneLog.d(LOG_TAG, "isHeadsetEnabled: " + result);
		return result;
	}

	@Deprecated
	public static boolean isSipSettingsEmpty() { return true; }

	public static boolean isRecordCallEnabled() {
		// Both the preference and permission set 1011 are required. Because of short-circuiting,
		// the permission is checked only when the preference is true.
		boolean result = getBooleanPreference(m_UniPhoneService, "settings_record_call_enabled", false)  &&
			   PermissionHelper.arePermissionsGranted(m_UniPhoneService, 1011);
		UniPhoneLog.d(LOG_TAG, "isRecordCallEnabled: " + result);
		return result;
	}

	public static boolean isRssiHandoverEnabled() {
		// The service-level string is parsed with "0" as the default, so an unset key disables
		// this check. For example, a stored "2" with isVccEnabled true gives true, and a stored
		// "0" gives false without calling isVccEnabled.
		boolean result = Integer.parseInt(getStringPreference(m_UniPhoneService, "settings_vcc_vcc_service_level", Integer.toString(0))) != 0 && isVccEnabled();
		UniPhoneLog.d(LOG_TAG, "isRssiHandoverEnabled: " + result);
		return result;
	}

	public static boolean isRssiThresholdEnabled() {
		// Uses the same condition as isRssiHandoverEnabled, so both always agree.
		boolean result = Integer.parseInt(getStringPreference(m_UniPhoneService, "settings_vcc_vcc_service_level", Integer.toString(0))) != 0 && isVccEnabled();
		UniPhoneLog.d(LOG_TAG, "isRssiThresholdEnabled: " + result);
		return result;
	}

	public static boolean isIceEnabled() {
		// No catch surrounds getSlot here, so an IllegalStateException reaches the caller.
		boolean result = SettingsStore.getInstance().getSlot().isIceEnabled();
		UniPhoneLog.d(LOG_TAG, "isIceEnabled: " + result);
		return result;
	}
	public static boolean isPppEnabled() {
		// Reads PermissionHelper.isSip3gAllowed rather than the settings_sip_advanced_allow_3g_sip
		// preference that setPppEnabled writes.
		boolean result = PermissionHelper.isSip3gAllowed();
		UniPhoneLog.d(LOG_TAG, "isPPPEnabled: " + result);
		return result;
	}

	@SuppressLint("WrongConstant")
	public static int getTurnTransport() {
		// Returns 0 when there is no TURN server config.
		SimInfo simInfo = SettingsStore.getInstance().getSlot().getTurnServer();
		// The transport value is the TURN entry's getSlotIndex result.
		return simInfo != null ? simInfo.getSlotIndex() : 0;
	}

	public static boolean isTurnEnabled() { return SettingsStore.getInstance().getSlot().isTurnEnabled(); }
	/**
	 * Requires both the intercept preference and outgoing calls being allowed.
	 */
	public static boolean isInterceptEnabled(Context context) {
		// Short-circuiting means isOutgoingCallsAllowed runs only when the intercept preference is
		// true.
		boolean result = getBooleanPreferenceWithDefaultResource(context, "is_intercept_enabled", BoolResourceIds.is_intercept_enabled_default) && isOutgoingCallsAllowed();
		UniPhoneLog.d(LOG_TAG, "isInterceptEnabled: " + result);
		return result;
	}

	//['set' methods]
	public static AudioCodecPrioContainer getAudioCodecsPrio() {
		UniPhoneLog.d(LOG_TAG, "getAudioCodecsPrio");
		// Both codec containers are built with 0; no preference is consulted.
		return new AudioCodecPrioContainer(0);
	}

	public static AudioCodecContainer getAudioCodecs() {
		UniPhoneLog.d(LOG_TAG, "getAudioCodecs");
		return new AudioCodecContainer(0);
	}

	/**
	 * The jitter buffer bounds and the echo-canceller tail length are fixed at 0.
	 */
	public static int getJitterBufferMin() { return 0; }
	public static int getJitterBufferMax() { return 0; }
	public static int getEcTailLength() { return 0; }
	public static int getEcMode() {
		// Returns 2 when DeviceChecks reports hardware echo cancellation, otherwise 0.
		return DeviceChecks.isHardwareEcEnabled() ? 2 : 0;
	}

	public static String getAudioCaptureDevice() {
		// Capture and playback always name the same device, chosen by the same OpenSL ES check.
		return DeviceChecks.isOpenSlesEnabled() ? "OpenSL ES Audio" : "Android JNI";
	}

	public static String getAudioPlaybackDevice() {
		return DeviceChecks.isOpenSlesEnabled() ? "OpenSL ES Audio" : "Android JNI";
	}

	@Deprecated
	public static void setSipPort(int value) {
		// Silently ignored when no service is cached, since setIntPreference needs a non-null
		// context.
		if (m_UniPhoneService == null) { return; }
		UniPhoneLog.d(LOG_TAG, "setSipPort");
		setIntPreference(m_UniPhoneService, "sip_port", value);
	}

	@Deprecated
	public static void setSipUser(String value) {
		// The slot setters below discard IllegalStateException, so a write with no slot is
		// silently lost.
		try { SettingsStore.getInstance().getSlot().setSipUserName(value); } catch (IllegalStateException ignored) { }
	}

	@Deprecated
	public static void setSipPassword(String password) {
		UniPhoneLog.d(LOG_TAG, "setSipPassword");
		try { SettingsStore.getInstance().getSlot().setSipPassword(password); } catch (IllegalStateException ignored) { }
	}

	public static void setSipProxy(String value) { try { SettingsStore.getInstance().getSlot().setSipProxy(value); } catch (IllegalStateException ignored) { } }

	public static void setSipOutboundProxy(String server) {
		UniPhoneLog.d(LOG_TAG, "setSipOutboundProxy");
		try { SettingsStore.getInstance().getSlot().setOutboundProxy(server); } catch (IllegalStateException ignored) { }
	}

	public static void setSipAuthenticationUser(String user) {
		UniPhoneLog.d(LOG_TAG, "setSipAuthenticationUser: " + user);
		try { SettingsStore.getInstance().getSlot().setSipAuthenticationUser(user); } catch (IllegalStateException ignored) { }
	}

	public static void setSmsReferenceCounter(int smsReferenceCounter) {
		UniPhoneLog.d(LOG_TAG, "setSmsReferenceCounter: " + smsReferenceCounter);
		// Writes to SecurePrefs under the key that getSmsReferenceCounter reads.
		SecurePrefs.writeInt("settings_sms_reference_counter", smsReferenceCounter);
	}

	@SuppressWarnings("SameParameterValue")
	public static void addNotWorkingSbcAddress(String addr) {
		UniPhoneLog.d(LOG_TAG, "addNotWorkingSbcAddress");
		// The failure is recorded on the slot, and filterWorkingSbcAddresses later excludes it.
		try { SettingsStore.getInstance().getSlot().addNotWorkingSbcAddress(addr); } catch (IllegalStateException ignored) { }
	}

	public static void clearNotWorkingSbcAddresses() {
		UniPhoneLog.d(LOG_TAG, "clearNotWorkingSbcAddresses");
		// Clears every recorded failing address on the slot; nothing happens when the slot is
		// unavailable.
		try { SettingsStore.getInstance().getSlot().clearNotWorkingSbcAddresses(); } catch (IllegalStateException ignored) { }
	}

	public static List<String> getWorkingSbcAddresses(String[] addrs) {
		List<String> result;
		UniPhoneLog.d(LOG_TAG, "getWorkingSbcAddresses");

		try {
			// The slot decides which addresses remain.
			result = SettingsStore.getInstance().getSlot().filterWorkingSbcAddresses(addrs);
		} catch (IllegalStateException exc) {
			// Without a slot, every given address is returned in its original order, so callers
			// still get a usable list.
			result = new ArrayList<>();
			Collections.addAll(result, addrs);
		}

		return result;
	}

	@Deprecated
	public static String getTele2ClientId() {
		return "";
	}

	@Deprecated
	public static String getTele2Msisdn() {
		return "";
	}

	@Deprecated
	public static String getTele2Password() {
		return "";
	}

	@Deprecated
	public static void setTele2ClientId(String clientId) {
		UniPhoneLog.d(LOG_TAG, "setTele2ClientId: " + clientId);
	}

	@Deprecated
	public static void setTele2Msisdn(String msisdn) {
		UniPhoneLog.d(LOG_TAG, "setTele2Msisdn: " + msisdn);
	}

	@Deprecated
	public static void setTele2Password(String password) {
		UniPhoneLog.d(LOG_TAG, "setTele2Password");
	}

	/**
	 * The value is ignored; STUN and TURN addresses are read only from the slot entries.
	 */
	public static void setStunServerAddress(String value) {
	}

	public static void setTurnServerAddress(String value) {
	}

	private static void setHomeCountry(String country) {
		UniPhoneLog.d(LOG_TAG, "setHomeCountry");
		// Private; reached only through setHomeCountrySelection.
		try { SettingsStore.getInstance().getSlot().setHomeCountry(country); } catch (IllegalStateException ignored) { }
	}

	public static void setHomeCountrySelection(Context context, int homeCountrySelection) {
		UniPhoneLog.d(LOG_TAG, "setHomeCountrySelection");
		// The index is stored before the array lookup. An index outside the ISO values array
		// throws ArrayIndexOutOfBoundsException after the preference has already been written.
		setIntPreference(context, "key_home_country_selection", homeCountrySelection);
		// The selection indexes the location_country_iso_values array. For example, 2 stores the
		// third ISO entry on the slot.
		setHomeCountry(context.getResources().getStringArray(ResourceIds2.location_country_iso_values)[homeCountrySelection]);
	}

	public static void setHomeCountryStatus(Context context, int homeCountryStatus) {
		UniPhoneLog.d(LOG_TAG, "setHomeCountryStatus");
		setIntPreference(context, "key_home_country_status", homeCountryStatus);
	}

	public static void setShowLocationProviderNotEnabledDialog(Context context, boolean show) {
		UniPhoneLog.d(LOG_TAG, "setShowLocationProviderNotEnabled");
		setBooleanPreference(context, "settings_sip_advanced_network_provider_not_enabled_dialog", show);
	}

	@Deprecated
	public static void setZonUserUrl(Context context, String user) {
		UniPhoneLog.d(LOG_TAG, "setZonUserUrl: " + user);
		setStringPreference(context, "settings_zon_login_user_url", user);
	}

	@Deprecated
	public static void setZonBackupSipProxy(String proxy) {
		UniPhoneLog.d(LOG_TAG, "setZonBackupSipProxy: " + proxy);
		setStringPreference(m_UniPhoneService, "settings_zon_login_backup_sip_proxy", proxy);
	}

	public static void setAllowedToLogin(Context context, boolean value) {
		UniPhoneLog.d(LOG_TAG, "setAllowedToLogin: " + value);
		// This is the same key that getAllowedToLogin reads, written as a plain boolean.
		setBooleanPreference(context, "settings_sip_advanced_allowed_to_login", value);
	}

	@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
	public static boolean getAllowedToLogin() {
		// Evaluated against the cached service; a null service falls back inside the helper.
		return getAllowedToLogin(m_UniPhoneService);
	}

	public static boolean getAllowedToLogin(Context context) {
		boolean result = true;

		// When the home-country feature is off, the answer is always true and the stored
		// preference is ignored.
		if (FeatureManager.isUseInHomeCountry()) {
			result = getBooleanPreferenceWithDefaultResource(context, "settings_sip_advanced_allowed_to_login", BoolResourceIds.settings_sip_advanced_allowed_to_login_default);
		}

		UniPhoneLog.d(LOG_TAG, "getAllowedToLogin: " + result);
		return result;
	}

	public static boolean isSipDisplayInfoEnabled() {
		boolean result = getBooleanPreferenceWithDefaultResource(m_UniPhoneService, "settings_sip_advanced_sip_display_name", BoolResourceIds.settings_sip_advanced_sip_display_name_default);
		UniPhoneLog.d(LOG_TAG, "isSipDisplayInfoEnabled: " + result);
		return result;
	}

	public static void setLocalEnabled(boolean enabled) {
		UniPhoneLog.d(LOG_TAG, "setLocalEnabled: " + enabled);
		// isLocalEnabled reads this key, but it also requires isAllowOnLocal.
		setBooleanPreference(m_UniPhoneService, "settings_sip_advanced_use_in_home_country", enabled);
	}

	public static boolean isLocalEnabled() { return isLocalEnabled(m_UniPhoneService); }

	public static boolean isLocalEnabled(Context context) {
		// Both preferences must be true, and allow_on_local is read only when the first one is
		// true.
		boolean result = getBooleanPreferenceWithDefaultResource(context, "settings_sip_advanced_use_in_home_country", BoolResourceIds.settings_sip_advanced_use_in_home_country_default)
						  && isAllowOnLocal(context);
		UniPhoneLog.d(LOG_TAG, "isLocalEnabled: " + result);
		return result;
	}

	public static void setPppEnabled(boolean enabled) {
		UniPhoneLog.d(LOG_TAG, "setPppEnabled: " + enabled);
		setBooleanPreference(m_UniPhoneService, "settings_sip_advanced_allow_3g_sip", enabled);
	}

	@Deprecated
	public static void setAllowOnLocal(boolean value) {
		// Turning the permission off also clears the local flag, so turning it back on later does
		// not restore local use.
		if (!value) { setLocalEnabled(false); }
		UniPhoneLog.d(LOG_TAG, "setAllowOnLocal: " + value);
		setBooleanPreference(m_UniPhoneService, "allow_on_local", value);
	}

	public static boolean isAllowOnLocal(Context context) {
		boolean result = getBooleanPreferenceWithDefaultResource(context, "allow_on_local", BoolResourceIds.allow_on_local_default);
		UniPhoneLog.d(LOG_TAG, "isAllowOnLocal: " + result);
		return result;
	}

	@Deprecated
	public static void setAllowOnRadio(boolean value) {
		// Likewise, disallowing radio clears the stored 3G SIP flag before recording the change.
		if (!value) { setPppEnabled(false); }
		UniPhoneLog.d(LOG_TAG, "setAllowOnRadio: " + value);
		setBooleanPreference(m_UniPhoneService, "allow_on_radio", value);
	}

	public static boolean isAllowOnRadio(Context context) {
		boolean result = getBooleanPreferenceWithDefaultResource(context, "allow_on_radio", BoolResourceIds.allow_on_radio_default);
		UniPhoneLog.d(LOG_TAG, "isAllowOnRadio: " + result);
		return result;
	}

	/**
	 * Does nothing; every setter already persists its value when called.
	 */
	public static void save() { }

	public static HotspotCredentials getWisprLogin(@SuppressWarnings("unused") String url) {
		// The empty credentials are returned no matter what URL is given.
		UniPhoneLog.e(LOG_TAG, "getWisprLogin not implemented - returning empty strings");
		HotspotCredentials credentials = new HotspotCredentials("", "");
		return credentials;
	}

	public static void setAutostart(Context context, boolean autostart) {
		UniPhoneLog.d(LOG_TAG, "setAutostart: " + autostart);
		// Written to plain preferences; no reader of this key appears in this class.
		setBooleanPreference(context, "settings_misc_general_autostart", autostart);
	}

	public static void setCurrentRingtone( Context context, String path) {
		UniPhoneLog.d(LOG_TAG, "setCurrentRingtone: " + path);
		setStringPreference(context, "ringtone", path);
	}

	public static void setHandoverServer (String path) {
		UniPhoneLog.d(LOG_TAG, "setHandoverServer: " + path);
		setStringPreference(m_UniPhoneService, "handover_server", path);
	}

	/**
	 * Uses the cached service; a null service leads the helper to call UpdateService.
	 */
	public static void setVoipIsReady (boolean value) { setVoipIsReady(m_UniPhoneService, value); }

	public static void setVoipIsReady (Context context, boolean value) {
		UniPhoneLog.d(LOG_TAG, "setVoipIsReady(" + value + ')');
		setBooleanPreference(context, "voip_is_ready", value);
	}

	public static void setVoipVolume (int value) {
		// When no service is cached, the call returns without writing anything.
		if (m_UniPhoneService == null) { return; }
		UniPhoneLog.d(LOG_TAG, "setVoipVolume: " + value);
		setIntPreference(m_UniPhoneService, "voip_volume", value);
	}

	public static void setNqiCalculatedLevel (int value)  {
		if (m_UniPhoneService == null) { return; }
		UniPhoneLog.d(LOG_TAG, "setNqiCalculatedLevel: "  + value);
		// Same guard as setVoipVolume. getNqiCalculatedLevel reads this key with a ConfigIds
		// default.
		setIntPreference(m_UniPhoneService, "nqi_calculated_level", value);
	}

	public static void setInterceptEnabled(Context context, boolean isEnabled) {
		UniPhoneLog.d(LOG_TAG, "setInterceptEnabled: " + isEnabled);
		setBooleanPreference(context, "is_intercept_enabled", isEnabled);
	}

	public static void setDeviceSamplingFrequency(int frequency) {
		// There is no null guard here, unlike setVoipVolume.
		setIntPreference(m_UniPhoneService, "audio_hw_samplingfreq", frequency);
	}

	public static boolean isVoipLoginEnabled() {
		// The controller answers directly; no slot is involved.
		boolean result = SettingsStore.getInstance().isVoipLoginEnabled();
		UniPhoneLog.d(LOG_TAG, "isVoipLoginEnabled: " + result);
		return result;
	}

	public static boolean isVoipDialWithoutRegistrationEnabled() {
		boolean result;
		// Falls back to the boolean resource through m_UniPhoneResources when no slot is
		// available.
		try { result = SettingsStore.getInstance().getSlot().isCallWithoutRegistrationAllowed(); } catch (IllegalStateException exc) {
			result = m_UniPhoneResources.getBoolean(BoolResourceIds.settings_sip_advanced_allow_call_without_registration_default);
		}
		UniPhoneLog.d(LOG_TAG, "isVoipDialWithoutRegistrationEnabled: " + result);
		return result;
	}

	public static boolean isVoipEnabled() {
		try {
			AccountSettings store = SettingsStore.getInstance().getSlot();
			// VoIP counts as enabled only when the slot flag is set and calls are not blocked. An
			// unavailable slot gives false.
			boolean result = store.getVoipEnabled() && !store.isCallsBlocked();
			UniPhoneLog.d(LOG_TAG, "isVoipEnabled: " + result);
			return result;
		} catch (IllegalStateException ignored) {
			return false;
		}
	}

	@SuppressWarnings("SameParameterValue")
	public static void setVoipEnabled(boolean enabled) {
		UniPhoneLog.d(LOG_TAG, "setVoipEnabled: " + enabled);
		// Writes to the current slot; a missing slot drops the value.
		try { SettingsStore.getInstance().getSlot().setVoipEnabled(enabled); } catch (IllegalStateException ignored) { }
	}

	public static String getSipClientUserAgent() {
		// Spaces become hyphens in the app name and the model. For example, name "My App", version
		// "2.0", month stamp S, OS "13" and model "AB 12" give "My-App-2.0-S/Android-13_AB-12".
		String result = AppResources.getAppFullName().replaceAll(" ", "-") + '-' + PermissionHelper.getAppVersionName() + '-'
				+ PermissionHelper.getCurrentMonthStamp() + "/Android-" + DeviceChecks.getOsVersion() + '_' + Build.MODEL.replaceAll(" ", "-");
		UniPhoneLog.d(LOG_TAG, "getSipClientUserAgent: " + result);
		return result;
	}

	public static String getSipServerUserAgent() {
		// The server user agent comes from preferences, with a string resource default.
		return getStringPreferenceWithDefaultResource(m_UniPhoneService, "sip_server_user_agent", StringResourceIds.sip_server_user_agent_default);
	}

	public static boolean isCellDialEnabled() {
		// In dual mode this is true without the Wi-Fi preference ever being checked. Otherwise it
		// is the negation of that preference.
		boolean result = FeatureManager.isDualMode() || !isPrefersWiFiLineEnabled(m_UniPhoneService);
		UniPhoneLog.d(LOG_TAG, "isCellDialEnabled: " + result);
		return result;
	}

	public static void setRecordCallLastFileName(String fileName) {
		UniPhoneLog.d(LOG_TAG, "setRecordCallLastFileName");
		setStringPreference(m_UniPhoneService, "settings_record_call_last_file_name", fileName);
	}

	public static void setProvisionedActiveCallerId(int accountIndex) {
		UniPhoneLog.d(LOG_TAG, "setProvisionedActiveCallerId");
		// The active line index is stored on the slot. getProvisionedActiveCallerIdIndex reads a
		// separate plain preference instead.
		try { SettingsStore.getInstance().getSlot().setActiveLineIndex(accountIndex); } catch (IllegalStateException ignored) { }
	}

	public static boolean isCallerIdDeliveryBlocked() { return isCallerIdDeliveryBlocked(m_UniPhoneService); }

	public static boolean isCallerIdDeliveryBlocked(Context context) {
		// A boolean preference with a resource default; the no-arg overload passes the cached
		// service.
		boolean result = getBooleanPreferenceWithDefaultResource(context, "settings_sip_advanced_block_caller_id", BoolResourceIds.settings_sip_advanced_block_caller_id_default);
		UniPhoneLog.d(LOG_TAG, "isCallerIdDeliveryBlocked: " + result);
		return result;
	}

	public static boolean getProvisionedAllowCallerIdSelection(Context context) {
		UniPhoneLog.d(LOG_TAG, "getProvisionedAllowCallerIdSelection");
		// Goes through the migrating secure reader, so a plain value is moved into encrypted
		// storage on first read.
		return getSecuredBooleanPreference(context, "settings_provisioned_allow_callerid_selection");
	}

	/**
	 * Returns the slot's current MSISDN only when caller-id delivery is not blocked and at
	 * least one slot exists. Otherwise, including when the slot is unavailable, it returns the
	 * withheld display name.
	 */
	public static String getProvisionedActiveCallerId(Context context) {
		UniPhoneLog.d(LOG_TAG, "getProvisionedActiveCallerId");
		SimController store = SettingsStore.getInstance();

		// The blocked check uses the no-arg overload, so it reads preferences through the cached
		// service rather than the given context. The slot count is checked before getSlot is
		// called.
		if (!isCallerIdDeliveryBlocked() && store.getSlotCount() != 0) {
			try { return store.getSlot().getCurrentMsisdn(); } catch (IllegalStateException ignored) { }
		}

		// Reached when delivery is blocked, there are no slots, or getSlot throws.
		return context.getString(StringResourceIds.incoming_view_withheld_name);
	}

	public static int getProvisionedActiveCallerIdIndex(Context context) {
		// A plain int preference with default 0.
		return getIntPreference(context, "settings_provisioned_active_callerid", 0);
	}

	@Deprecated
	public static void setSipRegistrationTimeout(int timeout) {
		UniPhoneLog.d(LOG_TAG, "setSipTimeout: " + timeout);
		// Writes the expiry that getSipRegistrationTimeout reads; a missing slot drops the value.
		try { SettingsStore.getInstance().getSlot().setRegistrationExpiry(timeout); } catch (IllegalStateException ignored) { }
	}

	public static String getPushNotificationParam() {
		UniPhoneLog.d(LOG_TAG, "getPushNotificationParam");
		SimController store = SettingsStore.getInstance();
		// For example, token T and account A give ;pn-provider=fcm;pn-param="T";pn-prid="A". Null
		// values appear as the text null.
		return ";pn-provider=fcm;pn-param=\"" + store.getPushToken() + "\";pn-prid=\"" + store.getAccountId() + '"';
	}

	public static boolean isVccEnabled() {
		boolean result = false;

		// Both feature flags must be on before the user preference is read; otherwise the answer
		// is false.
		if (FeatureManager.isDualMode() && FeatureManager.isVccEnabled()) {
			result = getBooleanPreferenceWithDefaultResource(m_UniPhoneService, "settings_vcc_vcc_use_settings", BoolResourceIds.settings_vcc_vcc_use_settings_default);
		}

		UniPhoneLog.d(LOG_TAG, "isVccEnabled: " + result);
		return result;
	}

	public static int getTransportSSLMethod() {
		// The SSL method is stored as a string and parsed; non-numeric text throws
		// NumberFormatException.
		return Integer.parseInt(getStringPreferenceWithDefaultResource(m_UniPhoneService, "settings_sip_advanced_transport_ssl_method", StringResourceIds.settings_sip_advanced_transport_ssl_method_default));
	}

	public static boolean isOutgoingCallsAllowed() {
		// Delegates to the controller; isInterceptEnabled depends on this result.
		boolean result = SettingsStore.getInstance().areOutgoingCallsAllowed();
		UniPhoneLog.d(LOG_TAG, "isOutgoingCallsAllowed: " + result);
		return result;
	}

	public static boolean isSmsNotificationsEnabled() {
		// Refreshes the statics on each call, so it throws IllegalStateException when no service
		// exists. It reads through the service's own getPreferenceBoolean.
		UpdateService();
		boolean result = m_UniPhoneService.getPreferenceBoolean("settings_sms_is_notifications_enabled", m_UniPhoneResources.getBoolean(BoolResourceIds.settings_sms_is_notifications_enabled_default));
		UniPhoneLog.d(LOG_TAG, "isSmsNotificationsEnabled: " + result);
		return result;
	}

	public static boolean isSmsDeliveryReportsEnabled() {
		UniPhoneLog.d(LOG_TAG, "isSmsDeliveryReportsEnabled");
		// Unlike isSmsNotificationsEnabled, this does not refresh the statics and reads the cached
		// service and resources directly.
		return m_UniPhoneService.getPreferenceBoolean("settings_sms_is_delivery_reports_enabled", m_UniPhoneResources.getBoolean(BoolResourceIds.settings_sms_is_delivery_reports_enabled_default));
	}

	public static XcapCredentials getXcapCredentials() {
		// User name and password are two separate preference reads, each with its own string
		// resource default.
		return new XcapCredentials(getStringPreferenceWithDefaultResource(m_UniPhoneService, "settings_sip_xcap_user_name", StringResourceIds.settings_sip_xcap_user_name_default),
				getStringPreferenceWithDefaultResource(m_UniPhoneService, "settings_sip_xcap_password", StringResourceIds.settings_sip_xcap_password_default));
	}

	public static String getXcapServer() {
		// The server key is settings_sip_xcap_server, while its default comes from the xcap root
		// resource.
		return getStringPreferenceWithDefaultResource(m_UniPhoneService, "settings_sip_xcap_server", StringResourceIds.settings_sip_xcap_root_default);
	}

	public static String getHandoverServer() {
		UniPhoneLog.d(LOG_TAG, "getHandoverServer");
		// Reads the key that setHandoverServer writes, with an empty string when it was never set.
		return getStringPreference(m_UniPhoneService, "handover_server", "");
	}
}
