/*
 * Keeps per-SIM-slot settings in SecurePrefs as static get/set pairs, most of them keyed by a
 * fixed name under a slot prefix: empty for slot 0, the slot number as text otherwise. Many
 * setters write first and then report the change to the static SimController listener through
 * onSlotEvent, with a numeric code for that setting and the new value; the others write without
 * any event. getInstance creates the controller on first use, and applyDefaults loads resource
 * defaults into one slot's account object. The IMSI and caller ID list getters move older
 * per-index entries into one stored list, and getAudioCodecs falls back to per-codec entries.
 */
package app.settings;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import app.codec.CodecPriorities;

import com.ixsarix.uniphone.BoolResourceIds;
import com.ixsarix.uniphone.ConfigIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.storage.SecurePrefs;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every member is static. The only shared state held here is the listener field; everything else
 * lives in SecurePrefs, so values written through any setter are visible to every caller.
 */
public class SettingsStore {
   /**
    * Assigned by setListener and returned by getInstance, so the event receiver and the controller
    * handed out are the same object. While it is null, setters still write their values but send
    * no event.
    */
   private static SimController listener;

   /**
    * Reads the key that setSipProxy writes, under the same slot prefix.
    */
   static String getSipProxy(int simId) {
      return SecurePrefs.readScopedString(slotPrefix(simId), "settings_sip_servers_proxy");
   }

   static void setNativeMode(int simId, boolean enabled) {
      SecurePrefs.writeScopedBoolean(slotPrefix(simId), "nativeMode", enabled);
      // The write comes first, so a listener that reads isNativeMode inside onSlotEvent already
      // sees the new value. Event code 19 carries the boolean.
      if (listener != null) {
         listener.onSlotEvent(simId, 19, enabled);
      }
   }

   static int getSipTimeout(int simId) {
      return SecurePrefs.readScopedInt(slotPrefix(simId), "settings_sip_advanced_sip_timeout");
   }

   /**
    * Writes the key that getSipOutboundProxy reads, not one read by a getter of the matching name.
    * Event code 5 carries the new string.
    */
   static void setOutboundProxy(int simId, String value) {
      SecurePrefs.writeScopedString(slotPrefix(simId), "settings_sip_servers_outbound_proxy", value);
      if (listener != null) {
         listener.onSlotEvent(simId, 5, value);
      }
   }

   static String getSipUserName(int simId) {
      return SecurePrefs.readScopedString(slotPrefix(simId), "settings_sip_credentials_user_name");
   }

   /**
    * Sends no event, so code that depends on this flag must read isPaymentEnabled itself.
    */
   static void setPaymentEnabled(int simId, boolean enabled) {
      SecurePrefs.writeScopedBoolean(slotPrefix(simId), "settings_payment_enabled", enabled);
   }

   static String getSmscAddress(int simId) {
      return SecurePrefs.readScopedString(slotPrefix(simId), "settings_sms_smsc_address");
   }

   /**
    * The error message is written with writeScopedRaw, and getProvisioningErrorMessage reads it
    * with readScopedValue. Other strings here use the writeScopedString and readScopedString pair,
    * so these two calls must be changed together. Both values are stored before event 21 fires,
    * but the event carries only the flag.
    */
   public static void setProvisioningState(int simId, boolean provisioned, String errorMsg) {
      String prefix = slotPrefix(simId);
      SecurePrefs.writeScopedRaw(prefix, "settings_provisioning_error_message", errorMsg);
      SecurePrefs.writeScopedBoolean(prefix, "settings_provisioning_is_provisioned", provisioned);
      if (listener != null) {
         listener.onSlotEvent(simId, 21, provisioned);
      }
   }

   static int getMaxBundleSize(int simId) {
      return SecurePrefs.readScopedInt(slotPrefix(simId), "settings_sms_max_bundle_size");
   }

   static void setPushSupported(int simId, boolean enabled) {
      SecurePrefs.writeScopedBoolean(slotPrefix(simId), "settings_push_supported", enabled);
      if (listener != null) {
         listener.onSlotEvent(simId, 20, enabled);
      }
   }

   static int getSmsRoutingPolicy(int simId) {
      return SecurePrefs.readScopedInt(slotPrefix(simId), "settings_sms_routing_policy");
   }

   static void setRequiredMinAppVersion(int simId, int version) {
      SecurePrefs.writeScopedInt(slotPrefix(simId), "settings_required_min_app_version", version);
      if (listener != null) {
         listener.onSlotEvent(simId, 23, version);
      }
   }

   static int getSmsTimeToLive(int simId) {
      return SecurePrefs.readScopedInt(slotPrefix(simId), "settings_sms_time_to_live");
   }

   static void setProvisionedSimLockId(int simId, int lockId) {
      SecurePrefs.writeScopedInt(slotPrefix(simId), "settings_provisioned_sim_lock_id", lockId);
   }

   /**
    * The result has the same length and order as the stored list, so list positions stay matched
    * to speed-dial positions.
    */
   public static List<PhoneNumber> getSpeedDialNumbers(int simId) {
      String prefix = slotPrefix(simId);
      List<String> serialized = SecurePrefs.readScopedList(prefix, "settings_speed_dial_number");
      List<PhoneNumber> numbers = new ArrayList<>();
      for (String item : serialized) {
         // An unassigned slot, stored as "", reads back as null in its own position.
         numbers.add(PhoneNumber.unSerialize(item));
      }
      return numbers;
   }

   static void setSipAuthentication(int simId, String value) {
      SecurePrefs.writeScopedString(slotPrefix(simId), "settings_sip_credentials_authentication", value);
      if (listener != null) {
         // Event code 4. It goes out after the write has completed.
         listener.onSlotEvent(simId, 4, value);
      }
   }

   static int getStunEnabled(int simId) {
      return SecurePrefs.readScopedInt(slotPrefix(simId), "settings_is_stun_enabled");
   }

   static void setSipPassword(int simId, String value) {
      SecurePrefs.writeScopedString(slotPrefix(simId), "settings_sip_credentials_password", value);
      if (listener != null) {
         listener.onSlotEvent(simId, 6, value);
      }
   }

   /**
    * Builds the SimInfo from the stored list. setStunServer stores value.toList(), so a round trip
    * works only while the SimInfo list constructor accepts what toList produces.
    */
   static SimInfo getStunServer(int simId) {
      List<String> data = SecurePrefs.readScopedList(slotPrefix(simId), "settings_stun_server");
      return new SimInfo(data);
   }

   static void setSipProxy(int simId, String value) {
      SecurePrefs.writeScopedString(slotPrefix(simId), "settings_sip_servers_proxy", value);
      if (listener != null) {
         listener.onSlotEvent(simId, 7, value);
      }
   }

   static int getSipTransportMode(int simId) {
      return SecurePrefs.readScopedInt(slotPrefix(simId), "settings_sip_advanced_transport_mode");
   }

   /**
    * Sends no event, unlike most of the SIP setters above.
    */
   static void setSipTimeout(int simId, int timeout) {
      SecurePrefs.writeScopedInt(slotPrefix(simId), "settings_sip_advanced_sip_timeout", timeout);
   }

   static int getSrtpUse(int simId) {
      return SecurePrefs.readScopedInt(slotPrefix(simId), "settings_sip_advanced_transport_srtp_use");
   }

   static void setSipUserName(int simId, String value) {
      SecurePrefs.writeScopedString(slotPrefix(simId), "settings_sip_credentials_user_name", value);
      if (listener != null) {
         listener.onSlotEvent(simId, 8, value);
      }
   }

   /**
    * Pairs with setTurnEnabled, which also sends no event.
    */
   static boolean isTurnEnabled(int simId) {
      return SecurePrefs.readScopedBoolean(slotPrefix(simId), "settings_is_turn_enabled");
   }

   static void setSmscAddress(int simId, String value) {
      SecurePrefs.writeScopedString(slotPrefix(simId), "settings_sms_smsc_address", value);
      if (listener != null) {
         listener.onSlotEvent(simId, 9, value);
      }
   }

   /**
    * Uses the same list round trip as getStunServer, under the TURN key.
    */
   static SimInfo getTurnServer(int simId) {
      List<String> data = SecurePrefs.readScopedList(slotPrefix(simId), "settings_turn_server");
      return new SimInfo(data);
   }

   static void setSmsMaxBundleSize(int simId, int maxBundleSize) {
      SecurePrefs.writeScopedInt(slotPrefix(simId), "settings_sms_max_bundle_size", maxBundleSize);
   }

   /**
    * setAccountType stores a chosen item index, so this returns that index and not a named type.
    */
   public static int getAccountType(int simId) {
      return SecurePrefs.readScopedInt(slotPrefix(simId), "settings_account_type");
   }

   static void setSmsNotificationsEnabled(int simId, boolean enabled) {
      SecurePrefs.writeScopedBoolean(slotPrefix(simId), "settings_sms_is_notifications_enabled", enabled);
   }

   /**
    * Uses readScopedValue to match the writeScopedRaw call in setProvisioningState.
    */
   public static String getProvisioningErrorMessage(int simId) {
      return SecurePrefs.readScopedValue(slotPrefix(simId), "settings_provisioning_error_message");
   }

   static void setSmsRoutingPolicy(int simId, int smsRoutingPolicy) {
      SecurePrefs.writeScopedInt(slotPrefix(simId), "settings_sms_routing_policy", smsRoutingPolicy);
      if (listener != null) {
         listener.onSlotEvent(simId, 10, smsRoutingPolicy);
      }
   }

   static String getSipVoicemail(int simId) {
      return SecurePrefs.readScopedString(slotPrefix(simId), "settings_sip_credentials_voicemail");
   }

   static void setSmsTimeToLive(int simId, int timeToLive) {
      SecurePrefs.writeScopedInt(slotPrefix(simId), "settings_sms_time_to_live", timeToLive);
   }

   /**
    * Adds an underscore and the index after the slot prefix. For example, slot 0 with index 2
    * gives "_2", and slot 1 with index 0 gives "1_0".
    */
   private static String indexedSlotPrefix(int simId, int index) {
      String prefix = simId == 0 ? "" : simId + "";
      String slotPrefix = prefix + "_" + index;
      return slotPrefix;
   }

   /**
    * Pairs with getSpeedDialNumbers. Empty strings written here read back as null entries, so the
    * list length survives the round trip.
    */
   static void setSpeedDialNumbers(int simId, List<PhoneNumber> speedDialNumbers) {
      String prefix = slotPrefix(simId);
      List<String> serializedNumbers = new ArrayList<>();
      for (PhoneNumber number : speedDialNumbers) {
         // Null numbers are stored as "" so the list keeps its positions.
         serializedNumbers.add(number == null ? "" : number.serialize());
      }
      SecurePrefs.writeScopedList(prefix, "settings_speed_dial_number", serializedNumbers);
   }

   /**
    * Slot 0 maps to an empty prefix and slot 2 maps to "2". Every slot-scoped key in this class
    * depends on this rule, so changing it would hide all values that are already stored.
    */
   private static String slotPrefix(int simId) {
      return simId == 0 ? "" : simId + "";
   }

   static void setStunEnabled(int simId, int value) {
      SecurePrefs.writeScopedInt(slotPrefix(simId), "settings_is_stun_enabled", value);
   }

   /**
    * Appends a colon and the slot number for slots other than 0. For example, base "x" with simId
    * 2 gives "x:2", while simId 0 leaves "x" as it is. Only getCodecPriority uses this form, for
    * unscoped reads.
    */
   private static String withSlot(int simId, String base) {
      return simId == 0 ? base : base + ":" + simId;
   }

   static void setStunServer(int simId, SimInfo value) {
      SecurePrefs.writeScopedList(slotPrefix(simId), "settings_stun_server", value.toList());
   }

   /**
    * Scoped by the mobile number string instead of a slot prefix, so two slots with the same
    * number share one list.
    */
   static List<String> getSbcNotWorkingAddresses(String mobileNumber) {
      return SecurePrefs.readScopedList(mobileNumber, "settings_sbc_not_working_addresses");
   }

   static void setSubscriptionId(int simId, String subscriptionId) {
      // The key starts with a capital S, and any reader must use exactly this spelling.
      SecurePrefs.writeScopedString(slotPrefix(simId), "Settings_subscription_id", subscriptionId);
   }

   static boolean hasHomeTab(int simId) {
      return SecurePrefs.readScopedBoolean(slotPrefix(simId), "settings_has_home_tab");
   }

   /**
    * Looks up the slot's account through getInstance, which creates the controller if needed. If
    * no account exists at simId, nothing is written. Defaults pass through the account's own
    * setters rather than the static ones here.
    */
   public static void applyDefaults(Context context, int simId) {
      Resources resources = context.getResources();
      AccountSettings simAccount = SettingsStore.getInstance().getSlotAt(simId);
      if (simAccount != null) {
         boolean hasHomeTab = resources.getBoolean(BoolResourceIds.settings_has_home_tab);
         simAccount.setHasHomeTab(hasHomeTab);
         simAccount.setHasHomeAlarmRemoteConfig(resources.getBoolean(BoolResourceIds.settings_has_home_alarm_remote_config));
         String defaultAccountDomain = resources.getString(StringResourceIds.settings_sip_sip_password_default);
         simAccount.setHomeAlarmNumber(defaultAccountDomain);
         // Every following value comes from app resources. String resources parsed with
         // Integer.parseInt throw NumberFormatException if they are not integers, and in that case
         // the fields set before the failing line stay applied.
         simAccount.setNativeMode(resources.getBoolean(BoolResourceIds.Native_mode));
         simAccount.setSipProxy(resources.getString(StringResourceIds.settings_sip_sip_proxy_default));
         simAccount.setOutboundProxy(resources.getString(StringResourceIds.settings_sip_sip_outbound_proxy_default));
         simAccount.setSipUserName(resources.getString(StringResourceIds.settings_sip_sip_user_name_default));
         simAccount.setSipPassword(resources.getString(StringResourceIds.settings_sip_sip_password_default));
         simAccount.setSipAuthenticationUser(resources.getString(StringResourceIds.settings_sip_sip_auth_user_default));
         simAccount.setHomeCountry(resources.getString(StringResourceIds.settings_sip_advanced_home_country_default));
         simAccount.setCountryCode(context.getString(StringResourceIds.settings_number_conversion_region_code_default));
         simAccount.setNationalDialPrefix(context.getString(StringResourceIds.settings_number_conversion_national_prefix_default));
         // The registration expiry comes from the integer SIP timeout default resource.
         simAccount.setRegistrationExpiry(resources.getInteger(ConfigIds.settings_sip_advanced_sip_timeout_default));
         // The DTMF, transport, SRTP and SMS routing defaults are stored as string resources and
         // parsed to int here.
         simAccount.setDtmfMode(Integer.parseInt(resources.getString(StringResourceIds.settings_sip_advanced_dtmf_mode_default)));
         simAccount.setSipTransportMode(Integer.parseInt(resources.getString(StringResourceIds.settings_sip_advanced_transport_mode_default)));
         simAccount.setSrtpUse(Integer.parseInt(resources.getString(StringResourceIds.settings_sip_advanced_transport_srtp_use_default)));
         simAccount.setVoicemailNumber(resources.getString(StringResourceIds.settings_sip_advanced_voicemail_number_default));
         simAccount.setSmsRoutingPolicy(Integer.parseInt(resources.getString(StringResourceIds.settings_sms_routing_policy_default)));
         simAccount.setSmsTimeToLive(resources.getInteger(ConfigIds.settings_sms_time_to_live_default));
         simAccount.setSmscAddress(resources.getString(StringResourceIds.settings_sms_smsc_address_default));
         simAccount.setSmsNotificationsEnabled(resources.getBoolean(BoolResourceIds.settings_sms_is_notifications_enabled_default));
         List<String> msisdns = new ArrayList<>();
         String msisdn = resources.getString(StringResourceIds.provisioning_MSISDN_default);
         // Empty resource strings are left out, so the MSISDN list can have zero, one or two
         // entries, with the first one ahead of the second.
         if (!msisdn.isEmpty()) {
            msisdns.add(msisdn);
         }
         String externalMsisdn = resources.getString(StringResourceIds.provisioning_MSISDN_external_default);
         if (!externalMsisdn.isEmpty()) {
            msisdns.add(externalMsisdn);
         }
         simAccount.setMsisdns(msisdns);
         // The active line index comes from an integer resource and is not checked against the
         // size of the MSISDN list built above, which can hold zero to two entries.
         simAccount.setActiveLineIndex(resources.getInteger(ConfigIds.provisioning_callerId_index_default));
         // When the simlock resource is true, the routing target is the slot itself, for example 1
         // for simId 1. When it is false, the target is -1.
         int roamingPolicy = resources.getBoolean(BoolResourceIds.settings_misc_enable_simlock) ? simId : -1;
         simAccount.setRoutingTarget(roamingPolicy);
         simAccount.setServiceProviderMcc(resources.getInteger(ConfigIds.settings_misc_sim_mcc));
         // The second argument picks which resource applies: false receives the home MNC and true
         // receives the roaming MNC.
         simAccount.setNetworkCode(resources.getInteger(ConfigIds.settings_misc_sim_mnc), false);
         simAccount.setNetworkCode(resources.getInteger(ConfigIds.settings_misc_sim_roaming_mnc), true);
         simAccount.setProvisioningImei(resources.getString(StringResourceIds.provisioning_imei_default));
         String imsi = resources.getString(StringResourceIds.provisioning_imsi_default);
         List<String> imsis = new ArrayList<>();
         // This single entry is added even when the resource is empty, unlike the MSISDN list
         // above, so the IMSI list always has exactly one element.
         imsis.add(imsi);
         simAccount.setImsis(imsis);
         simAccount.setIceEnabled(resources.getBoolean(BoolResourceIds.enable_ice_setting));
         simAccount.setStunFlags(resources.getInteger(ConfigIds.enable_stun_settings));
         // The STUN and TURN configs both start as fresh SimInfo objects, not read from resources.
         simAccount.setStunServer(new SimInfo());
         simAccount.setTurnEnabled(resources.getBoolean(BoolResourceIds.enable_turn_settings));
         simAccount.setTurnServer(new SimInfo());
         simAccount.setOutgoingCallsAllowed(resources.getBoolean(BoolResourceIds.settings_sip_advanced_allow_outgoing_calls));
         // The subscription ID default is the app_name string resource.
         simAccount.setSubscriptionId(resources.getString(StringResourceIds.app_name));
         simAccount.setCallWithoutRegistrationAllowed(resources.getBoolean(BoolResourceIds.settings_sip_advanced_allow_call_without_registration_default));
         simAccount.setPushSupported(resources.getBoolean(BoolResourceIds.provisioning_push_support_enabled));
         simAccount.setPaymentEnabled(resources.getBoolean(BoolResourceIds.provisioning_payments_enabled));
         // Codec priorities load last, after every other field of the account has been set.
         CodecPriorities.loadPriorities(context, simAccount);
      }
   }

   /**
    * Pairs with setCallHomeEnabled, which sends event code 13.
    */
   static boolean isCallHomeEnabled(int simId) {
      return SecurePrefs.readScopedBoolean(slotPrefix(simId), "settings_call_home_enabled");
   }

   static void setSipTransportMode(int simId, int value) {
      SecurePrefs.writeScopedInt(slotPrefix(simId), "settings_sip_advanced_transport_mode", value);
      if (listener != null) {
         listener.onSlotEvent(simId, 11, value);
      }
   }

   static boolean isNativeMode(int simId) {
      return SecurePrefs.readScopedBoolean(slotPrefix(simId), "nativeMode");
   }

   static void setSrtpUse(int simId, int value) {
      SecurePrefs.writeScopedInt(slotPrefix(simId), "settings_sip_advanced_transport_srtp_use", value);
      if (listener != null) {
         listener.onSlotEvent(simId, 12, value);
      }
   }

   /**
    * Reads the key that setProvisionedAllowOutgoingCalls writes with event 14.
    */
   static boolean isProvisionedAllowOutgoingCalls(int simId) {
      return SecurePrefs.readScopedBoolean(slotPrefix(simId), "settings_provisioned_allow_outgoing_calls");
   }

   static void setTurnEnabled(int simId, boolean enabled) {
      SecurePrefs.writeScopedBoolean(slotPrefix(simId), "settings_is_turn_enabled", enabled);
   }

   static boolean isPaymentEnabled(int simId) {
      return SecurePrefs.readScopedBoolean(slotPrefix(simId), "settings_payment_enabled");
   }

   static void setTurnServer(int simId, SimInfo value) {
      SecurePrefs.writeScopedList(slotPrefix(simId), "settings_turn_server", value.toList());
   }

   /**
    * Reads the flag that setProvisioningState writes together with the error message.
    */
   static boolean isProvisioned(int simId) {
      return SecurePrefs.readScopedBoolean(slotPrefix(simId), "settings_provisioning_is_provisioned");
   }

   static void setAccountType(int simId, int chosenItemIndex) {
      SecurePrefs.writeScopedInt(slotPrefix(simId), "settings_account_type", chosenItemIndex);
   }

   /**
    * Replaces any earlier listener. Passing null turns off all events, and the next getInstance
    * call then creates a new controller.
    */
   static void setListener(SimController listener) {
      SettingsStore.listener = listener;
   }

   static boolean isPushSupported(int simId) {
      return SecurePrefs.readScopedBoolean(slotPrefix(simId), "settings_push_supported");
   }

   static void setSipVoicemail(int simId, String value) {
      SecurePrefs.writeScopedString(slotPrefix(simId), "settings_sip_credentials_voicemail", value);
   }

   static boolean isCallWithoutRegistrationAllowed(int simId) {
      return SecurePrefs.readScopedBoolean(slotPrefix(simId), "settings_sip_advanced_allow_call_without_registration");
   }

   static boolean isUseCsForOutgoingCall(int simId) {
      return SecurePrefs.readScopedBoolean(slotPrefix(simId), "settings_use_cs_for_outgoing_call");
   }

   static void setVoipEnabled(int simId, boolean enabled) {
      SecurePrefs.writeScopedBoolean(slotPrefix(simId), "is_voip_enabled", enabled);
      if (listener != null) {
         listener.onSlotEvent(simId, 15, enabled);
      }
   }

   static String getRegionCode(int simId) {
      String slotPrefix = slotPrefix(simId);
      String valueScoped = SecurePrefs.readScopedString(slotPrefix, "settings_number_conversion_region_code");
      return valueScoped;
   }

   static boolean isVoipEnabled(int simId) {
      return SecurePrefs.readScopedBoolean(slotPrefix(simId), "is_voip_enabled");
   }

   static void setVoipLoginBlocked(final int simId, final boolean enabled) {
      SecurePrefs.writeScopedBoolean(slotPrefix(simId), "is_voip_login_blocked", enabled);
      if (listener != null) {
         // new Handler() binds to the calling thread's Looper, so this must run on a thread that
         // has one; otherwise the constructor throws. The event is delivered later on that thread,
         // after the write, and listener is read when the Runnable runs, not when it is posted.
         new Handler().post(new Runnable() {
            @Override
            public void run() {
               listener.onSlotEvent(simId, 17, enabled);
            }
         });
      }
   }

   /**
    * Reads an unscoped int whose key is the codec name with the colon slot suffix from withSlot.
    */
   private static int getCodecPriority(int simId, String priorityName) {
      return SecurePrefs.readInt(withSlot(simId, priorityName));
   }

   static boolean isVoipLoginBlocked(int simId) {
      return SecurePrefs.readScopedBoolean(slotPrefix(simId), "is_voip_login_blocked");
   }

   static void setVoipLoginEnabled(int simId, boolean enabled) {
      SecurePrefs.writeScopedBoolean(slotPrefix(simId), "is_voip_login_enabled", enabled);
      if (listener != null) {
         listener.onSlotEvent(simId, 16, enabled);
      }
   }

   /**
    * The fallback result is not written back, so the per-codec reads repeat on every call until
    * setAudioCodecs stores a non-empty map. If both the stored map and the codec name list are
    * empty, an empty map is returned.
    */
   static Map<String, Integer> getAudioCodecs(int simId) {
      String prefix = slotPrefix(simId);
      Map<String, Integer> map = SecurePrefs.readScopedIntMap(prefix, "settings_audiocodecs");
      if (map.isEmpty()) {
         // Fall back to the per-codec priority entries
         for (String cName : CodecPriorities.getCodecNames()) {
            map.put(cName, getCodecPriority(simId, cName));
         }
      }

      return map;
   }

   static boolean isVoipLoginEnabled(int simId) {
      return SecurePrefs.readScopedBoolean(slotPrefix(simId), "is_voip_login_enabled");
   }

   /**
    * Written under the mobile number, to match getSbcNotWorkingAddresses.
    */
   static void setSbcNotWorkingAddresses(String mobileNumber, List<String> addresses) {
      SecurePrefs.writeScopedList(mobileNumber, "settings_sbc_not_working_addresses", addresses);
   }

   static int getDtmfMode(int simId) {
      return SecurePrefs.readScopedInt(slotPrefix(simId), "settings_sip_advanced_dtmf_mode");
   }

   static void setCallWithoutRegistrationAllowed(int simId, boolean enabled) {
      SecurePrefs.writeScopedBoolean(slotPrefix(simId), "settings_sip_advanced_allow_call_without_registration", enabled);
   }

   static void setUseCsForOutgoingCall(int simId, boolean enabled) {
      SecurePrefs.writeScopedBoolean(slotPrefix(simId), "settings_use_cs_for_outgoing_call", enabled);
   }

   public static String getProvisioningEmail(int simId) {
      return SecurePrefs.readScopedString(slotPrefix(simId), "settings_provisioning_email");
   }

   static void setRegionCode(int simId, String value) {
      String slotPrefix = slotPrefix(simId);
      SecurePrefs.writeScopedString(slotPrefix, "settings_number_conversion_region_code", value);
   }

   static String getHomeAlarmNumber(int simId) {
      return SecurePrefs.readScopedString(slotPrefix(simId), "settings_home_alarm_number");
   }

   static void setAudioCodecs(int simId, Map<String, Integer> value) {
      String slotPrefix = slotPrefix(simId);
      SecurePrefs.writeScopedIntMap(slotPrefix, "settings_audiocodecs", value);
   }

   static String getHomeCountry(int simId) {
      return SecurePrefs.readScopedString(slotPrefix(simId), "settings_home_country");
   }

   static void setProvisionedActiveCallerId(int simId, int callerId) {
      SecurePrefs.writeScopedInt(slotPrefix(simId), "settings_provisioned_active_caller_id", callerId);
      if (listener != null) {
         listener.onSlotEvent(simId, 18, callerId);
      }
   }

   static String getProvisioningImei(int simId) {
      return SecurePrefs.readScopedString(slotPrefix(simId), "settings_provisioning_imei");
   }

   static void setDtmfMode(int simId, int value) {
      SecurePrefs.writeScopedInt(slotPrefix(simId), "settings_sip_advanced_dtmf_mode", value);
   }

   /**
    * Reads the per-index entry under the indexed prefix. For example, slot 1 with index 0 reads
    * under "1_0".
    */
   private static String getProvisioningImsi(int simId, int index) {
      String slotPrefix = indexedSlotPrefix(simId, index);
      return SecurePrefs.readScopedString(slotPrefix, "settings_provisioning_imsi");
   }

   static void setProvisioningEmail(int simId, String email) {
      SecurePrefs.writeScopedString(slotPrefix(simId), "settings_provisioning_email", email);
   }

   /**
    * Once the stored list is non-empty, it is returned as it is and the per-index entries are no
    * longer read.
    */
   static List<String> getProvisioningImsis(int simId) {
      String prefix = slotPrefix(simId);
      List<String> value = SecurePrefs.readScopedList(prefix, "settings_provisioning_imsi");
      if (value.isEmpty()) {
         // Collect the per-index entries, append the wildcard and store them as one list
         for (int i = 0; ; i++) {
            String str = getProvisioningImsi(simId, i);
            if (str.isEmpty()) {
               break;
            }
            value.add(str);
         }
         // The wildcard is appended even when the scan found nothing, so the stored list always
         // has at least one element and later calls skip the scan.
         value.add("*");
         SecurePrefs.writeScopedList(slotPrefix(simId), "settings_provisioning_imsi", value);
      }
      return value;
   }

   static void setCallHomeEnabled(int simId, boolean enabled) {
      SecurePrefs.writeScopedBoolean(slotPrefix(simId), "settings_call_home_enabled", enabled);
      if (listener != null) {
         listener.onSlotEvent(simId, 13, enabled);
      }
   }

   static boolean isIceEnabled(int simId) {
      return SecurePrefs.readScopedBoolean(slotPrefix(simId), "settings_is_ice_enabled");
   }

   static void setHomeAlarmNumber(int simId, String value) {
      SecurePrefs.writeScopedString(slotPrefix(simId), "settings_home_alarm_number", value);
      if (listener != null) {
         listener.onSlotEvent(simId, 27, value);
      }
   }

   static int getLatestAppVersionCode(int simId) {
      return SecurePrefs.readScopedInt(slotPrefix(simId), "settings_latest_app_version_code");
   }

   static void setHasHomeAlarmRemoteConfig(int simId, boolean value) {
      SecurePrefs.writeScopedBoolean(slotPrefix(simId), "settings_has_home_alarm_remote_config", value);
   }

   /**
    * After construction this dereferences listener, so it relies on the SimManager constructor
    * assigning it, for example through setListener. Slot 0 is then added once, on creation only.
    */
   public static SimController getInstance() {
      if (listener == null) {
         new SimManager();
         listener.addSlot(0);
      }
      return listener;
   }

   static void setHomeCountry(int simId, String value) {
      SecurePrefs.writeScopedString(slotPrefix(simId), "settings_home_country", value);
   }

   /**
    * Uses the same key choice as setServiceProviderMnc: true reads the roaming MNC and false reads
    * the home MNC.
    */
   static int getServiceProviderMnc(int simId, boolean roaming) {
      String prefix = slotPrefix(simId);
      String key = roaming ? "settings_service_provider_roaming_mnc" : "settings_service_provider_mnc";
      return SecurePrefs.readScopedInt(prefix, key);
   }

   static void setHasHomeTab(int simId, boolean hasHomeTab) {
      SecurePrefs.writeScopedBoolean(slotPrefix(simId), "settings_has_home_tab", hasHomeTab);
   }

   /**
    * The per-index caller ID entry uses the same prefix form as getProvisioningImsi.
    */
   private static String getProvisionedCallerId(int simId, int index) {
      String slotPrefix = indexedSlotPrefix(simId, index);
      return SecurePrefs.readScopedString(slotPrefix, "settings_provisioned_callerid");
   }

   static void setIceEnabled(int simId, boolean enable) {
      SecurePrefs.writeScopedBoolean(slotPrefix(simId), "settings_is_ice_enabled", enable);
   }

   /**
    * The scan works like getProvisioningImsis but adds no wildcard. A stored empty list is treated
    * the same as a missing one.
    */
   static List<String> getProvisionedCallerIds(int simId) {
      String prefix = slotPrefix(simId);
      List<String> value = SecurePrefs.readScopedList(prefix, "settings_provisioned_callerid");
      if (value.isEmpty()) {
         for (int i = 0; ; i++) {
            String str = getProvisionedCallerId(simId, i);
            if (str.isEmpty()) {
               break;
            }
            value.add(str);
         }
         // When no entries are found, [""] is returned but not stored, so the scan repeats on each
         // call. When entries are found, they are stored and later calls read the list directly.
         // The result is never empty.
         if (value.isEmpty()) {
            value.add("");
         } else {
            SecurePrefs.writeScopedList(slotPrefix(simId), "settings_provisioned_callerid", value);
         }
      }
      return value;
   }

   static void setProvisioningImei(int simId, String value) {
      SecurePrefs.writeScopedString(slotPrefix(simId), "settings_provisioning_imei", value);
   }

   static String getNationalDialPrefix(int simId) {
      return SecurePrefs.readScopedString(slotPrefix(simId), "settings_national_dial_prefix");
   }

   /**
    * An empty argument gets "*" added to the caller's own list before the write, so the stored
    * list is never empty and getProvisioningImsis never scans again after this call. Event code 1
    * carries the list.
    */
   static void setProvisioningImsis(int simId, List<String> value) {
      if (value.isEmpty()) {
         value.add("*");
      }
      SecurePrefs.writeScopedList(slotPrefix(simId), "settings_provisioning_imsi", value);
      if (listener != null) {
         listener.onSlotEvent(simId, 1, value);
      }
   }

   static String getSipOutboundProxy(int simId) {
      return SecurePrefs.readScopedString(slotPrefix(simId), "settings_sip_servers_outbound_proxy");
   }

   /**
    * Event code 14 carries the new flag.
    */
   static void setProvisionedAllowOutgoingCalls(int simId, boolean enabled) {
      SecurePrefs.writeScopedBoolean(slotPrefix(simId), "settings_provisioned_allow_outgoing_calls", enabled);
      if (listener != null) {
         listener.onSlotEvent(simId, 14, enabled);
      }
   }

   static int getProvisionedActiveCallerId(int simId) {
      return SecurePrefs.readScopedInt(slotPrefix(simId), "settings_provisioned_active_caller_id");
   }

   static void setLatestAppVersionCode(int simId, int value) {
      SecurePrefs.writeScopedInt(slotPrefix(simId), "settings_latest_app_version_code", value);
      if (listener != null) {
         listener.onSlotEvent(simId, 22, value);
      }
   }

   static int getRequiredMinAppVersion(int simId) {
      return SecurePrefs.readScopedInt(slotPrefix(simId), "settings_required_min_app_version");
   }

   static void setServiceProviderMcc(int simId, int mcc) {
      SecurePrefs.writeScopedInt(slotPrefix(simId), "settings_service_provider_mcc", mcc);
   }

   static int getProvisionedSimLockId(int simId) {
      return SecurePrefs.readScopedInt(slotPrefix(simId), "settings_provisioned_sim_lock_id");
   }

   /**
    * The roaming flag picks the key the same way as in getServiceProviderMnc.
    */
   static void setServiceProviderMnc(int simId, int value, boolean roaming) {
      String prefix = slotPrefix(simId);
      String key = roaming ? "settings_service_provider_roaming_mnc" : "settings_service_provider_mnc";
      SecurePrefs.writeScopedInt(prefix, key, value);
   }

   static String getSipAuthentication(int simId) {
      return SecurePrefs.readScopedString(slotPrefix(simId), "settings_sip_credentials_authentication");
   }

   /**
    * An empty list is stored as it is, with no placeholder, so the next getProvisionedCallerIds
    * call scans the per-index entries again. Event code 2 carries the list.
    */
   static void setProvisionedCallerIds(int simId, List<String> callerIds) {
      String prefix = slotPrefix(simId);
      SecurePrefs.writeScopedList(prefix, "settings_provisioned_callerid", callerIds);
      if (listener != null) {
         listener.onSlotEvent(simId, 2, callerIds);
      }
   }

   static String getSipPassword(int simId) {
      return SecurePrefs.readScopedString(slotPrefix(simId), "settings_sip_credentials_password");
   }

   /**
    * Sends no event. getNationalDialPrefix reads the same key under the same slot prefix.
    */
   static void setNationalDialPrefix(int simId, String value) {
      SecurePrefs.writeScopedString(slotPrefix(simId), "settings_national_dial_prefix", value);
   }
}
