/*
 * Applies server provisioning XML (DOM documents) to the app's stored settings, per-slot account
 * settings and phone-book database. applyProvisioning compares the document's hash with the saved
 * one and tells the caller whether to go on. applyCmsConfiguration and applyUserAccounts then walk
 * the serviceProfile and userAccount elements, using each element's position as the SIM slot
 * index. applyInitResponse, applyChallenge and applyCodeDeliveryMethod copy access and activation
 * options into ProvisioningSettings. The hash, the registration periods and the SMS-provisioning
 * flag are cached in static fields and loaded lazily from SecurePrefs; the setters keep the cache
 * and the stored preference in step.
 */
package com.ixsarix.uniphone.provisioning.cms;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixsarix.uniphone.ConfigIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.storage.SecurePrefs;
import com.ixsarix.uniphone.wrappers.Contact;

import app.provisioning.ProvisioningSettings;
import app.codec.CodecPriorities;
import app.prirefen.NotificationUtils;
import app.prirefen.PhoneBookEntry;
import app.permission.PermissionHelper;
import app.phonebook.PhoneBookDatabase;
import app.settings.AccountSettings;
import app.settings.SettingsStore;
import app.settings.SimController;
import app.settings.SimInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CmsDataModel {
    public static final ReentrantLock lock = new ReentrantLock();

    /**
     * Lazily filled caches of SecurePrefs values. Null means not read yet, so the first getter
     * call loads the value and later calls use the cached copy.
     */
    private static String provisioningHash;
    private static Integer registerPeriod;
    private static Integer retryPeriod;
    private static Boolean smsRoutingAllowed;

    /**
     * Updates the cache and the stored preference together, so getSavedHashCode returns the new
     * hash without reading preferences again.
     */
    private static void saveProvisioningHash(String hash) {
        provisioningHash = hash;
        SecurePrefs.writeString("settings_provisioning_hashcode", hash);
    }

    /**
     * Writes the configured default periods so they apply when a service profile has no
     * refreshInterval or refreshRetryInterval. applyServiceProfile may overwrite them later in the
     * same pass.
     */
    private static void applyRegistrationPeriods(Context c) {
        int regTime = c.getResources().getInteger(ConfigIds.provisioning_registration_period);
        int regRetryTime = c.getResources().getInteger(ConfigIds.provisioning_registration_retry_period);
        // The resources hold minutes and preferences hold milliseconds; for example 15 is stored
        // as 15 * 60 * 1000 = 900000.
        SecurePrefs.writeInt("settings_cms_register_period", regTime * 60 * 1000);
        SecurePrefs.writeInt("settings_cms_register_retry_period", regRetryTime * 60 * 1000);
    }

    public static void processDocument(Document doc) {
    }

    /**
     * Returns false only when a non-empty hash is saved and equals the document's hashCode.
     * Otherwise it saves the new hash and the two report and mobile-data flags, then returns true.
     * If the document has no hashCode tag, getTagValue gives "". With nothing saved, that case
     * proceeds and saves "" again, so the next document also proceeds. An exception is printed and
     * still reported as true.
     */
    static boolean applyProvisioning(Document doc) {
        try {
            String provisionHash = getTagValue(doc, "hashCode");
            String savedGatewayHash = getSavedHashCode();
            // An empty saved hash means no earlier provisioning, or one cleared by
            // clearProvisioningHash, so parsing always continues in that case.
            boolean continueParsing = savedGatewayHash.length() <= 0 || !savedGatewayHash.equals(provisionHash);
            if (!continueParsing) {
                UniPhoneLog.d("CmsDataModel", "Registration hash match previous, Skipping applying provisioning!");
                return false;
            }
            UniPhoneLog.d("CmsDataModel", "New hash found, Start applying provisioning!");
            // The hash is saved before the dependent settings. A repeat of the same document is
            // then skipped even if a later step fails.
            saveProvisioningHash(provisionHash);
            saveReportServiceState(doc);
            saveShowMobileDataSetting(doc);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Reads one codec element from its name and priority children. The priority is kept only for
     * codecs that CodecPriorities knows; unknown codecs get priority 0. If either child is missing
     * or empty, nothing is added. A non-numeric priority for a known codec throws inside the try,
     * so that codec is left out and the error is printed.
     */
    @SuppressLint("WrongConstant")
    private static void parseAudioCodec(Map<String, Integer> codecPriorities, NodeList nl) {
        String codecName = "";
        String codecPriorityStr = "";
        try {
            if (nl.getLength() > 0) {
                for (int i = 0; i < nl.getLength(); i++) {
                    Node currentNode = nl.item(i);
                    String nodeKey = currentNode.getNodeName();
                    NodeList childNodes = currentNode.getChildNodes();
                    // The value is the text of the element's first child, or "" for an element
                    // with no children.
                    String nodeValue = (childNodes == null || childNodes.getLength() == 0) ? "" : childNodes.item(0).getNodeValue();
                    // The switch compares the key's hash and then confirms with equals. Any key
                    // other than name or priority leaves c at 65535 and matches neither branch
                    // below, so unknown children are ignored.
                    char c = 65535;
                    switch (nodeKey.hashCode()) {
                        case 3373707:
                            if (nodeKey.equals("name")) {
                                c = 0;
                                break;
                            }
                            break;
                        case -1165461084:
                            if (nodeKey.equals("priority")) {
                                c = 1;
                                break;
                            }
                            break;
                    }
                    // If the same child appears twice, the later value overwrites the earlier one.
                    if (c != 0) {
                        if (c == 1) {
                            codecPriorityStr = nodeValue;
                        }
                    } else {
                        codecName = nodeValue;
                    }
                }
                if (codecName.length() > 0 && codecPriorityStr.length() > 0) {
                    // For example name "X" with priority "5" is stored as 5 if X is a known codec
                    // and as 0 otherwise.
                    int priority = CodecPriorities.isKnownCodec(codecName) ? Integer.parseInt(codecPriorityStr) : 0;
                    codecPriorities.put(codecName, priority);
                }
            }
        } catch (Exception syncError) {
            syncError.printStackTrace();
        }
    }

    /**
     * Builds a fresh codec-to-priority map from every audioCodec child and replaces the slot's
     * codecs with it. The map is keyed by name, so a codec listed twice keeps its last priority.
     * The slot is left untouched when getSlotAt returns null.
     */
    private static void applyAudioCodecs(Context c, int sim, NodeList serviceProfileNodes) {
        try {
            AccountSettings slotSettings = SettingsStore.getInstance().getSlotAt(sim);
            if (slotSettings != null) {
                HashMap<String, Integer> codecPriorities = new HashMap<>();
                for (int i = 0; i < serviceProfileNodes.getLength(); i++) {
                    Node currentNode = serviceProfileNodes.item(i);
                    if (currentNode.getNodeName().contentEquals("audioCodec")) {
                        NodeList nl = currentNode.getChildNodes();
                        parseAudioCodec(codecPriorities, nl);
                    }
                }

                // The parsed map goes through CodecPriorities.putDefaultPriorities with the
                // context before it is stored on the slot.
                CodecPriorities.putDefaultPriorities(c, codecPriorities);
                slotSettings.setAudioCodecs(codecPriorities);
            }
        } catch (Exception syncError) {
            syncError.printStackTrace();
        }
    }

    /**
     * Reads one prireFen element's gateMsisdn, gateDisplayName and gateOpenCode children, in the
     * same hash-then-equals pattern as parseAudioCodec. Children with other names are ignored. A
     * child that repeats overwrites the earlier value.
     */
    private static void applyPrireFen(NodeList nl) {
        String prireFenNr = "";
        String gateRefNr = "";
        String prireFenName = "";
        try {
            if (nl.getLength() > 0) {
                for (int i = 0; i < nl.getLength(); i++) {
                    Node currentNode = nl.item(i);
                    String nodeKey = currentNode.getNodeName();
                    NodeList childNodes = currentNode.getChildNodes();
                    String nodeValue = (childNodes == null || childNodes.getLength() == 0) ? "" : childNodes.item(0).getNodeValue();
                    char c = 65535;
                    switch (nodeKey.hashCode()) {
                        case -1725511358:
                            if (nodeKey.equals("gateOpenCode")) {
                                c = 2;
                                break;
                            }
                            break;
                        case -1571040094:
                            if (nodeKey.equals("gateDisplayName")) {
                                c = 1;
                                break;
                            }
                            break;
                        case -230459771:
                            if (nodeKey.equals("gateMsisdn")) {
                                c = 0;
                                break;
                            }
                            break;
                    }
                    if (c != 0) {
                        if (c != 1) {
                            if (c == 2) {
                                gateRefNr = nodeValue;
                            }
                        } else {
                            prireFenName = nodeValue;
                        }
                    } else {
                        prireFenNr = nodeValue;
                    }
                }
                // A gate phone is stored only if it has both a number and an open code. The
                // display name may be empty. Entries are written as gate phones with source 1, whose
                // entries applyCmsConfiguration clears before reapplying.
                if (prireFenNr.length() > 0 && gateRefNr.length() > 0) {
                    PhoneBookEntry entry = new PhoneBookEntry(Contact.CONTACT_TYPE_GATE_PHONE, prireFenName, prireFenNr);
                    entry.setCode(gateRefNr);
                    entry.setSlot(1);
                    PhoneBookDatabase.dao.insert(entry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes each prireFen child to applyPrireFen. Returns true when at least one such child
     * exists; applyServiceProfile passes this on to NotificationUtils.setProvisioned.
     */
    private static boolean applyGatePhones(NodeList serviceProfileNodes) {
        boolean gpPresent = false;
        try {
            for (int i = 0; i < serviceProfileNodes.getLength(); i++) {
                Node currentNode = serviceProfileNodes.item(i);
                if (currentNode.getNodeName().contentEquals("prireFen")) {
                    // Presence is flagged as soon as a prireFen element is seen, even if it is
                    // later rejected for a missing number or code.
                    gpPresent = true;
                    NodeList nl = currentNode.getChildNodes();
                    applyPrireFen(nl);
                }
            }
        } catch (Exception syncError) {
            syncError.printStackTrace();
        }
        return gpPresent;
    }

    /**
     * Applies the children of the first initResponse element to ProvisioningSettings. When the
     * document has no such element, item(0) gives null; the exception that follows is caught here,
     * and no settings are applied.
     */
    static void applyInitResponse(Document doc) {
        try {
            NodeList tagNodes = getTagNodes(doc, "initResponse");
            if (tagNodes != null) {
                NodeList responseNodes = tagNodes.item(0).getChildNodes();
                applyAccessSettings(responseNodes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each known child sets one ProvisioningSettings value; unknown names are skipped. A
     * non-numeric value in a length, MCC or MNC child throws out of this loop. applyInitResponse
     * then catches it, so the children after it are not applied.
     */
    private static void applyAccessSettings(NodeList responseNodes) {
        for (int i = 0; i < responseNodes.getLength(); i++) {
            Node rsNode = responseNodes.item(i);
            String nodeKey = rsNode.getNodeName();
            NodeList childNodes = rsNode.getChildNodes();
            String nodeValue = (childNodes == null || childNodes.getLength() == 0) ? "" : childNodes.item(0).getNodeValue();
            switch (nodeKey) {
                case "enableAccountReactivation":
                    ProvisioningSettings.setAccountReactivationEnabled(Boolean.parseBoolean(nodeValue));
                    break;
                case "enableInAppStore":
                    ProvisioningSettings.setWizardAppStore(Boolean.parseBoolean(nodeValue));
                    break;
                case "userNameType":
                    // msisdn maps to 1, email to 2 and emailOrMsisdn to 3. Any other text leaves
                    // the stored type unchanged.
                    switch (nodeValue) {
                        case "emailOrMsisdn":
                            ProvisioningSettings.setUserNameType(3);
                            break;
                        case "msisdn":
                            ProvisioningSettings.setUserNameType(1);
                            break;
                        case "email":
                            ProvisioningSettings.setUserNameType(2);
                            break;
                    }
                    break;
                case "activationMethod":
                    // Only "oneStep" gives c3 0. "twoStep" and any other value both turn one-step
                    // activation off.
                    char c3 = 65535;
                    int hashCode2 = nodeValue.hashCode();
                    if (hashCode2 != -1321236910) {
                        if (hashCode2 == -911788232 && nodeValue.equals("twoStep")) {
                            c3 = 1;
                        }
                    } else if (nodeValue.equals("oneStep")) {
                        c3 = 0;
                    }
                    boolean z = c3 == 0;
                    ProvisioningSettings.setOneStepActivation(z);
                    break;
                case "userNameMaxLength":
                    ProvisioningSettings.setUserNameMaxLength(Integer.parseInt(nodeValue));
                    break;
                case "userNameMinLength":
                    ProvisioningSettings.setUserNameMinLength(Integer.parseInt(nodeValue));
                    break;
                case "accessCodeMinLength":
                    ProvisioningSettings.setAccessCodeMinLength(Integer.parseInt(nodeValue));
                    break;
                // A non-zero MCC turns the SIM-lock requirement on; "0" turns it off.
                case "simMcc":
                    int mcc = Integer.parseInt(nodeValue);
                    ProvisioningSettings.setMcc(mcc);
                    ProvisioningSettings.setRequireSimLock(mcc != 0);
                    break;
                case "simMnc":
                    ProvisioningSettings.setMnc(Integer.parseInt(nodeValue));
                    break;
            }
        }
    }

    /**
     * Applies one serviceProfile element's children to the AccountSettings of slot sim, and does
     * nothing if that slot is null. Most children set a slot value at once. STUN flags and the
     * STUN and TURN server details are gathered in locals and written after the loop, with the
     * gate-phone presence flag. A non-numeric value in a parsed field throws out of the method.
     * applyCmsConfiguration catches it, so the rest of this profile, its post-loop writes and any
     * later profiles are skipped.
     */
    private static void applyServiceProfile(Context c, int sim, NodeList serviceProfileNodes) {
        boolean gpPresent = false;
        // Bit 0 holds stunUse and bit 1 holds stunUseIpv6; with both "true", stunFlags is 3.
        int stunFlags = 0;
        // STUN and TURN details are held in SimInfo objects. The server address goes to
        // setDeviceId, the password to setImsi and the username to setMsisdn; TURN also stores its
        // transport through setSlotIndex.
        SimInfo stunInfo = new SimInfo();
        SimInfo turnInfo = new SimInfo();
        AccountSettings slotSettings = SettingsStore.getInstance().getSlotAt(sim);
        if (slotSettings != null) {
            for (int i = 0; i < serviceProfileNodes.getLength(); i++) {
                Node currentNode = serviceProfileNodes.item(i);
                String nodeKey = currentNode.getNodeName();
                NodeList childNodes = currentNode.getChildNodes();
                String nodeValue = (childNodes == null || childNodes.getLength() == 0) ? "" : childNodes.item(0).getNodeValue();
                switch (nodeKey) {
                    case "sipTransportType":
                        // UDP, TCP, TLS and Auto map to modes 0 to 3; any other text leaves the
                        // mode unchanged.
                        switch (nodeValue) {
                            case "UDP":
                                slotSettings.setSipTransportMode(0);
                                break;
                            case "TCP":
                                slotSettings.setSipTransportMode(1);
                                break;
                            case "TLS":
                                slotSettings.setSipTransportMode(2);
                                break;
                            case "Auto":
                                slotSettings.setSipTransportMode(3);
                                break;
                        }
                        continue;
                    case "refreshRetryInterval":
                        // A value of zero or less falls back to the configured retry period. The
                        // value is in minutes and is cached and stored in milliseconds, so "2"
                        // becomes 120000.
                        int retryTime = Integer.parseInt(nodeValue);
                        if (retryTime <= 0) {
                            retryTime = c.getResources().getInteger(ConfigIds.provisioning_registration_retry_period);
                        }
                        retryPeriod = retryTime * 60 * 1000;
                        SecurePrefs.writeInt("settings_cms_register_retry_period", retryPeriod);
                        continue;
                    case "sipExpiryTime":
                        if (!nodeValue.isEmpty()) {
                            slotSettings.setRegistrationExpiry(Integer.parseInt(nodeValue));
                            continue;
                        } else {
                            continue;
                        }
                    case "refreshInterval":
                        // Handled like refreshRetryInterval: zero or less falls back to the
                        // configured registration period, and minutes become milliseconds, so "30"
                        // becomes 1800000.
                        int initTime = Integer.parseInt(nodeValue);
                        if (initTime <= 0) {
                            initTime = c.getResources().getInteger(ConfigIds.provisioning_registration_period);
                        }
                        registerPeriod = initTime * 60 * 1000;
                        SecurePrefs.writeInt("settings_cms_register_period", registerPeriod);
                        continue;
                    case "sipOutboundProxy":
                        slotSettings.setOutboundProxy(nodeValue);
                        continue;
                    case "srtpMode":
                        // "mandatory" gives 2 and "optional" gives 1; any other value, including
                        // empty, gives 0.
                        int encryption = nodeValue.equals("mandatory") ? 2 : nodeValue.equals("optional") ? 1 : 0;
                        slotSettings.setSrtpUse(encryption);
                        continue;
                    case "sipProxy":
                        slotSettings.setSipProxy(nodeValue);
                        continue;
                    case "callHome":
                        slotSettings.setCallHomeEnabled(Boolean.parseBoolean(nodeValue));
                        continue;
                    case "stunUse":
                        stunFlags |= Boolean.parseBoolean(nodeValue) ? 1 : 0;
                        continue;
                    case "stunUseIpv6":
                        stunFlags |= Boolean.parseBoolean(nodeValue) ? 2 : 0;
                        continue;
                    case "stunServerAddress":
                        stunInfo.setDeviceId(nodeValue);
                        continue;
                    case "stunPassword":
                        stunInfo.setImsi(nodeValue);
                        continue;
                    case "stunUsername":
                        stunInfo.setMsisdn(nodeValue);
                        continue;
                    case "turnTransport":
                        // UDP, TCP and TLS map to 0, 1 and 2; other text leaves turnInfo's
                        // default.
                        switch (nodeValue) {
                            case "UDP":
                                turnInfo.setSlotIndex(0);
                                break;
                            case "TCP":
                                turnInfo.setSlotIndex(1);
                                break;
                            case "TLS":
                                turnInfo.setSlotIndex(2);
                                break;
                        }
                        continue;
                    case "turnServerAddress":
                        turnInfo.setDeviceId(nodeValue);
                        continue;
                    case "turnPassword":
                        turnInfo.setImsi(nodeValue);
                        continue;
                    case "turnUsername":
                        turnInfo.setMsisdn(nodeValue);
                        continue;
                    case "turnUse":
                        slotSettings.setTurnEnabled(Boolean.parseBoolean(nodeValue));
                        continue;
                    case "audioCodecs":
                        if (childNodes != null) {
                            applyAudioCodecs(c, sim, childNodes);
                            continue;
                        } else {
                            continue;
                        }
                    case "voicemail":
                        slotSettings.setVoicemailNumber(nodeValue);
                        continue;
                    case "simlockMnc":
                        if (!nodeValue.isEmpty()) {
                            slotSettings.setNetworkCode(Integer.parseInt(nodeValue), false);
                            continue;
                        } else {
                            continue;
                        }
                    case "simlockMcc":
                        if (!nodeValue.isEmpty()) {
                            slotSettings.setServiceProviderMcc(Integer.parseInt(nodeValue));
                            continue;
                        } else {
                            continue;
                        }
                    case "simlockRoamingMnc":
                        if (!nodeValue.isEmpty()) {
                            slotSettings.setNetworkCode(Integer.parseInt(nodeValue), true);
                            continue;
                        } else {
                            continue;
                        }
                    case "smsRoutingPolicy":
                        // Every SMS child is applied only when SMS provisioning is not blocked by
                        // the stored preference. Otherwise the server values are ignored.
                        if (isSmsProvisioningAllowed()) {
                            switch (nodeValue) {
                                // never, onUnavailable, onRoaming and always map to policies 0 to
                                // 3; other text is ignored.
                                case "never":
                                    slotSettings.setSmsRoutingPolicy(0);
                                    break;
                                case "onUnavailable":
                                    slotSettings.setSmsRoutingPolicy(1);
                                    break;
                                case "onRoaming":
                                    slotSettings.setSmsRoutingPolicy(2);
                                    break;
                                case "always":
                                    slotSettings.setSmsRoutingPolicy(3);
                                    break;
                            }
                            continue;
                        } else {
                            continue;
                        }
                    case "smsTimeToLive":
                        if (isSmsProvisioningAllowed()) {
                            if (!nodeValue.isEmpty()) {
                                slotSettings.setSmsTimeToLive(Integer.parseInt(nodeValue));
                                // This break leaves only the switch, so the loop carries on with
                                // the next child, the same as continue.
                                break;
                            }
                        }
                        continue;
                    case "smsMaxMessages":
                        if (isSmsProvisioningAllowed()) {
                            slotSettings.setSmsMaxBundleSize(Integer.parseInt(nodeValue));
                            continue;
                        } else {
                            continue;
                        }
                    case "smsCenterAddress":
                        if (isSmsProvisioningAllowed()) {
                            slotSettings.setSmscAddress(nodeValue);
                            continue;
                        } else {
                            continue;
                        }
                    case "dtmfMode":
                        // Note the order: RTP_out-of-band is mode 1, RTP_inband mode 0 and
                        // SIP_INFO mode 2; other text is ignored.
                        switch (nodeValue) {
                            case "RTP_out-of-band":
                                slotSettings.setDtmfMode(1);
                                break;
                            case "RTP_inband":
                                slotSettings.setDtmfMode(0);
                                break;
                            case "SIP_INFO":
                                slotSettings.setDtmfMode(2);
                                break;
                        }
                        continue;
                    case "homeAlarmNumber":
                        slotSettings.setHomeAlarmNumber(nodeValue);
                        if (nodeValue.length() > 0) {
                            // A non-empty alarm number also creates a type 6 phone-book entry.
                            // It has source 1, so applyCmsConfiguration clears it with the gate
                            // phones before reapplying.
                            PhoneBookEntry entry = new PhoneBookEntry(Contact.CONTACT_TYPE_HOME_ALARM, c.getResources().getString(StringResourceIds.quick_call_alarm_name), nodeValue);
                            entry.setSlot(1);
                            PhoneBookDatabase.dao.insert(entry);
                            continue;
                        } else {
                            continue;
                        }
                    case "enableHomeRemoteContacts":
                        slotSettings.setHasHomeAlarmRemoteConfig(Boolean.parseBoolean(nodeValue));
                        continue;
                    case "androidLatestVersion":
                        slotSettings.setLatestAppVersionCode(Integer.parseInt(nodeValue));
                        continue;
                    case "androidMinRequiredVersion":
                        slotSettings.setRequiredMinAppVersion(Integer.parseInt(nodeValue));
                        continue;
                    case "nativeMode":
                        if (!PermissionHelper.isDeviceFlag()) {
                            // Native mode is honoured only on phones that are not blacklisted
                            // (isDeviceFlag). Otherwise it is forced off, whatever the server sends.
                            // "true" and "yes" (any case) both enable it.
                            slotSettings.setNativeMode(Boolean.parseBoolean(nodeValue) || "yes".equalsIgnoreCase(nodeValue));
                            break;
                        } else {
                            slotSettings.setNativeMode(false);
                            break;
                        }
                    case "useCsForOutgoingCalls":
                        slotSettings.setUseCsForOutgoingCall(Boolean.parseBoolean(nodeValue));
                        continue;
                    case "gatePhones":
                        if (childNodes != null) {
                            // If gatePhones appears more than once, only the last element's result
                            // is kept in gpPresent.
                            gpPresent = applyGatePhones(childNodes);
                            break;
                        } else {
                            continue;
                        }
                    case "iceUse":
                        slotSettings.setIceEnabled(Boolean.parseBoolean(nodeValue));
                        continue;
                    case "showHomeScreen":
                        slotSettings.setHasHomeTab(Boolean.parseBoolean(nodeValue));
                        break;
                }
            }
            // Without a gatePhones element, gpPresent stays false and setProvisioned(false) is
            // called.
            NotificationUtils.setProvisioned(gpPresent);
            slotSettings.setStunFlags(stunFlags);
            slotSettings.setStunServer(stunInfo);
            slotSettings.setTurnServer(turnInfo);
        }
    }

    /**
     * Applies the configured default periods, clears the phone-book entries from earlier
     * provisioning, then applies each serviceProfile element in order. The element's position is
     * the SIM slot: the first profile configures slot 0, the second slot 1. Any exception that
     * escapes is printed and ends the pass.
     */
    static void applyCmsConfiguration(Context c, Document doc) {
        try {
            // This must come before the profiles, so that a refreshInterval in a profile overrides
            // the defaults and not the other way round.
            applyRegistrationPeriods(c);
            // When no DAO is set yet, a database is opened before the delete below uses
            // PhoneBookDatabase.dao.
            if (PhoneBookDatabase.dao == null) {
                PhoneBookDatabase db = new PhoneBookDatabase(c);
                db.open();
            }
            try {
                // Previously provisioned (source 1) entries are removed so reprovisioning does not
                // duplicate them. A failure here does not stop the profiles from being applied.
                PhoneBookDatabase.dao.deleteBySource(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NodeList servicePofile = getTagNodes(doc, "serviceProfile");
            if (servicePofile != null && servicePofile.getLength() > 0) {
                for (int i = 0; i < servicePofile.getLength(); i++) {
                    Node currentNode = servicePofile.item(i);
                    NodeList serviceProfileNodes = currentNode.getChildNodes();
                    applyServiceProfile(c, i, serviceProfileNodes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the exact text "EXTERNAL" gives 1; any other value, including empty, gives 0.
     */
    private static int parseCallerIdType(String mode) {
        return mode.equals("EXTERNAL") ? 1 : 0;
    }

    /**
     * Applies one userAccount element's children to slot sim, and does nothing if that slot is
     * null. IMSIs and MSISDNs are copied into new lists, changed at a fixed position and stored
     * back. The results therefore depend on what the slot already holds and on the order of the
     * children.
     */
    private static void applyUserAccount(int sim, NodeList serviceProfileNodes) {
        AccountSettings settings = SettingsStore.getInstance().getSlotAt(sim);
        if (settings != null) {
            // Outgoing calls are reset to allowed first, so an account without allowOutgoingCalls
            // ends up allowed.
            settings.setOutgoingCallsAllowed(true);
            for (int i = 0; i < serviceProfileNodes.getLength(); i++) {
                Node currentNode = serviceProfileNodes.item(i);
                String nodeKey = currentNode.getNodeName();
                NodeList childNodes = currentNode.getChildNodes();
                String nodeValue = (childNodes == null || childNodes.getLength() == 0) ? "" : childNodes.item(0).getNodeValue();
                switch (nodeKey) {
                    case "imsiFirst":
                    case "imsi1":
                        List<String> imsis = new ArrayList<>();
                        imsis.addAll(settings.getImsis());
                        // The first IMSI replaces position 0, or is appended when the list is
                        // empty.
                        if (imsis.size() >= 1) {
                            imsis.set(0, nodeValue);
                        } else {
                            imsis.add(nodeValue);
                        }
                        settings.setImsis(imsis);
                        break;
                    case "msisdn":
                        // The primary MSISDN goes to position 0 and is also recorded as the
                        // provisioning account.
                        List<String> msisdns = new ArrayList<>(settings.getMsisdns());
                        if (msisdns.size() == 0) {
                            msisdns.add(nodeValue);
                        } else {
                            msisdns.set(0, nodeValue);
                        }
                        settings.setMsisdns(msisdns);
                        ProvisioningSettings.setProvisioningAccount(nodeValue);
                        break;
                    case "allowOutgoingCalls":
                        settings.setOutgoingCallsAllowed(Boolean.parseBoolean(nodeValue));
                        break;
                    case "externalMsisdn":
                        if (!nodeValue.isEmpty()) {
                            List<String> msisdns2 = new ArrayList<>();
                            msisdns2.addAll(settings.getMsisdns());
                            // The external number replaces position 1 when there are two or more
                            // entries; otherwise it is appended. With an empty list it lands at
                            // position 0, and a later msisdn child would overwrite it. With one
                            // entry it becomes position 1, the line that callerIDSetting EXTERNAL
                            // selects.
                            if (msisdns2.size() > 1) {
                                msisdns2.set(1, nodeValue);
                            } else {
                                msisdns2.add(nodeValue);
                            }
                            settings.setMsisdns(msisdns2);
                            break;
                        } else {
                            break;
                        }
                    case "sipUsername":
                        settings.setSipUserName(nodeValue);
                        break;
                    case "provisionedImei":
                        settings.setProvisioningImei(nodeValue);
                        break;
                    case "email":
                        settings.setProvisioningEmail(nodeValue);
                        break;
                    case "imsi2":
                    case "imsiSecond":
                        List<String> imsis2 = new ArrayList<>();
                        imsis2.addAll(settings.getImsis());
                        // As with externalMsisdn, an empty list makes the second IMSI land at
                        // position 0; with one entry it becomes position 1.
                        if (imsis2.size() >= 2) {
                            imsis2.set(1, nodeValue);
                        } else {
                            imsis2.add(nodeValue);
                        }
                        settings.setImsis(imsis2);
                        break;
                    case "accountType":
                        try {
                            // The stored type is the server value plus one, so "0" becomes 1. A
                            // non-numeric value is logged and the type is left unchanged.
                            settings.setAccountType(Integer.parseInt(nodeValue) + 1);
                            break;
                        } catch (NumberFormatException numberError) {
                            UniPhoneLog.e("CmsDataModel", numberError.getMessage());
                            break;
                        }
                    case "sipPassword":
                        settings.setSipPassword(nodeValue);
                        break;
                    case "callerIDSetting":
                        settings.setActiveLineIndex(parseCallerIdType(nodeValue));
                        break;
                    case "sipAuthenticationUser":
                        settings.setSipAuthenticationUser(nodeValue);
                        break;
                }
            }
        }
    }

    /**
     * Applies each userAccount element to the slot at the same position. Slots that are missing or
     * not yet provisioned get SettingsStore.applyDefaults first, so the account values are written
     * over defaults rather than over stale data.
     */
    static void applyUserAccounts(Context c, Document doc) {
        try {
            NodeList serviceProfile = getTagNodes(doc, "userAccount");
            if (serviceProfile != null && serviceProfile.getLength() > 0) {
                SimController slotController = SettingsStore.getInstance();
                for (int i = 0; i < serviceProfile.getLength(); i++) {
                    AccountSettings slotSettings = slotController.getSlotAt(i);
                    if (slotSettings == null || !slotSettings.getProvisioned()) {
                        SettingsStore.applyDefaults(c, i);
                    }
                    Node currentNode = serviceProfile.item(i);
                    NodeList serviceProfileNodes = currentNode.getChildNodes();
                    applyUserAccount(i, serviceProfileNodes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String getCmsSetting() {
        return ProvisioningSettings.getCmsApiKey();
    }

    /**
     * With the saved hash empty, the next applyProvisioning call applies the document whatever its
     * hash.
     */
    public static void clearProvisioningHash() {
        provisioningHash = "";
        SecurePrefs.writeString("settings_provisioning_hashcode", "");
    }

    /**
     * Reads the stored hash once per process; applyProvisioning and clearProvisioningHash keep the
     * cache current afterwards.
     */
    private static String getSavedHashCode() {
        if (provisioningHash == null) {
            provisioningHash = SecurePrefs.readString("settings_provisioning_hashcode");
        }
        return provisioningHash;
    }

    /**
     * Returns milliseconds. A value set during provisioning is served from the cache; otherwise it
     * is read once from SecurePrefs.
     */
    public static int getRegisterPeriod() {
        if (registerPeriod == null) {
            registerPeriod = SecurePrefs.readInt("settings_cms_register_period");
        }
        return registerPeriod;
    }

    public static int getRetryPeriod() {
        if (retryPeriod == null) {
            retryPeriod = SecurePrefs.readInt("settings_cms_register_retry_period");
        }
        return retryPeriod;
    }

    /**
     * Parses the text of the first element with this tag name. A missing tag gives 0. An empty
     * element or non-numeric text throws inside the try, which is printed and also gives 0.
     */
    public static int getIntTagValue(Document doc, String nodename) {
        int retVal = 0;
        try {
            NodeList nodes = doc.getElementsByTagName(nodename);
            if (nodes.getLength() > 0) {
                retVal = Integer.parseInt(nodes.item(0).getChildNodes().item(0).getNodeValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Reads the first matching element's text; only "true", in any case, gives true. A missing or
     * empty element gives false.
     */
    public static boolean getBooleanTagValue(Document doc, String nodename) {
        boolean retVal = false;
        try {
            NodeList nodes = doc.getElementsByTagName(nodename);
            if (nodes.getLength() > 0) {
                retVal = Boolean.parseBoolean(nodes.item(0).getChildNodes().item(0).getNodeValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Returns the first matching element's first child value. A missing tag gives "". An empty
     * element has no first child, so the null dereference is caught and "" is returned as well.
     */
    public static String getTagValue(Document doc, String nodename) {
        String retVal = "";
        try {
            NodeList nodes = doc.getElementsByTagName(nodename);
            if (nodes.getLength() > 0) {
                retVal = nodes.item(0).getChildNodes().item(0).getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Returns 0 when the tag is missing or not numeric, through getIntTagValue.
     */
    public static int getOperationCode(Document doc) {
        return getIntTagValue(doc, "operationCode");
    }

    /**
     * Searches the whole document, so nested elements with this name are found at any depth, in
     * document order.
     */
    private static NodeList getTagNodes(Document doc, String nodename) {
        try {
            NodeList serviceProfile = doc.getElementsByTagName(nodename);
            return serviceProfile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The preference is read only once per process and cached, so changing
     * settings_block_sms_provisioning later has no effect on this check until the cache is gone.
     */
    private static boolean isSmsProvisioningAllowed() {
        if (smsRoutingAllowed == null) {
            smsRoutingAllowed = !SecurePrefs.readBoolean("settings_block_sms_provisioning");
        }
        return smsRoutingAllowed;
    }

    static void applyChallenge(Document doc) {
        ProvisioningSettings.setProvisioningChallenge(getTagValue(doc, "challenge"));
    }

    /**
     * "sms" maps to 0 and "email" to 1. Any other value, including a missing tag, keeps the
     * current method.
     */
    static void applyCodeDeliveryMethod(Document doc) {
        String codeDeliveryMode = getTagValue(doc, "codeDeliveryMethod");
        int method;
        if (codeDeliveryMode.equals("sms")) {
            method = 0;
        } else if (codeDeliveryMode.equals("email")) {
            method = 1;
        } else {
            return;
        }
        ProvisioningSettings.setCodeDeliveryMethod(method);
    }

    /**
     * A missing or non-"true" reportServiceState tag stores false.
     */
    private static void saveReportServiceState(Document doc) {
        SecurePrefs.writeBoolean("settings_report_service_state", getBooleanTagValue(doc, "reportServiceState"));
    }

    /**
     * Like saveReportServiceState: the flag is stored as false unless showMobileDataToggle reads
     * "true".
     */
    private static void saveShowMobileDataSetting(Document doc) {
        SecurePrefs.writeBoolean("settings_show_mobile_data_setting", getBooleanTagValue(doc, "showMobileDataToggle"));
    }
}
