package app.settings;

import android.content.Context;

import androidx.preference.PreferenceManager;

import app.permission.PermissionHelper;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Per-account settings cache over SettingsStore. Each field stays null until its getter first
 * reads the store; setters write the field and the store together, and clearCache nulls the fields
 * so the next read reloads. While a SimController listener is set, it is kept in step with this
 * account's MSISDNs and, when the account routes to itself, its IMSIs.
 */
public class AccountSettings
{
	private final int accountId;

	private Integer accountType;
	private Integer routingTarget = null;
	private String countryCode = null;
	private String homeCountry = null;
	private String nationalDialPrefix = null;
	private Integer dtmfMode = null;
	private Integer homeMnc = null;
	private Integer roamingMnc = null;
	private String outboundProxy = null;
	private String sipProxy = null;
	private Integer registrationExpiry = null;
	private Integer sipTransportMode = null;
	private Integer srtpUse = null;
	private String sipAuthenticationUser = null;
	private String sipUserName = null;
	private String smscAddress = null;
	private Integer smsMaxBundleSize = null;
	private Integer smsRoutingPolicy = null;
	private Integer smsTimeToLive = null;
	private Boolean registrationActive = null;
	private Boolean callHomeEnabled = null;
	private Boolean callWithoutRegistrationAllowed = null;
	private Boolean iceEnabled = null;
	private Boolean outgoingCallsAllowed = null;
	private Boolean nativeMode = null;
	private Boolean paymentEnabled = null;
	private Boolean provisioned = null;
	private Boolean pushSupported = null;
	private Integer stunFlags = null;
	private Boolean turnEnabled = null;
	private Boolean voipEnabled = null;
	private Boolean voipLoginEnabled = null;
	private Boolean callsBlocked = null;
	private Boolean hasHomeTab = null;
	private String homeAlarmNumber = null;
	private Integer activeLineIndex = null;
	private Integer latestAppVersionCode = null;
	private Integer requiredMinAppVersion = null;
	private String voicemailNumber = null;
	private String provisioningEmail = null;
	private String provisioningImei = null;
	private List<String> msisdns = null;
	private List<String> imsis = null;
	private List<String> notWorkingSbcAddresses = null;
	private List<PhoneNumber> phoneNumbers = null;
	private Map<String, Integer> audioCodecs = null;
	private Boolean useCsForOutgoingCall = null;

	private SimController listener = null;

	public AccountSettings(final int slotId)
	{
		accountId = slotId;
	}

	public final int getAccountId() {
		return accountId;
	}

	public final List<String> getMsisdns()
	{
		if(msisdns == null)
			msisdns = SettingsStore.getProvisionedCallerIds(accountId);

		return msisdns;
	}

	/**
	 * IMSIs come from the routing target's account when one is set (>= 0), otherwise from this
	 * account. The result stays cached until setRoutingTarget or clearCache resets it.
	 */
	public final List<String> getImsis()
	{
		if(imsis == null)
		{
			int routeAccountId = accountId;
			if( routingTarget != null && routingTarget >= 0 )
				routeAccountId = routingTarget;
			imsis = SettingsStore.getProvisioningImsis(routeAccountId);
		}

		return imsis;
	}

	/**
	 * A stored roaming MNC of 0 is replaced by the home MNC read from the store. This fallback
	 * only happens when homeMnc has not yet been cached; otherwise roamingMnc stays 0.
	 */
	public int getNetworkCode(final boolean roaming)
	{
		if(roaming)
		{
			if(roamingMnc == null)
			{
				roamingMnc = SettingsStore.getServiceProviderMnc(accountId, true);
				if(roamingMnc == 0)
				{
					UniPhoneLog.d(AccountSettings.class.getSimpleName(), "Roaming MNC is Zero, using MNC instead");
					if(homeMnc == null) roamingMnc = SettingsStore.getServiceProviderMnc(accountId, false);
				}
			}
			return roamingMnc;
		}
		if(homeMnc == null)
		{
			homeMnc = SettingsStore.getServiceProviderMnc(accountId, false);
		}
		return homeMnc;
	}

	/**
	 * A home MNC of 0 matches every code. Otherwise the code must equal the home or roaming MNC.
	 * Example: home 10, roaming 20 matches 10 and 20, but not 30.
	 */
	public boolean matchesNetworkCode(final int code)
	{
		int localMnc = getNetworkCode(false);
		return (localMnc == 0) || (localMnc == code) || (getNetworkCode(true) == code);
	}

	/**
	 * Uses only the first MSISDN. International format is used when the country code is
	 * empty, national otherwise; with no MSISDNs the result is "".
	 */
	public String getFormattedNumber(final Context context)
	{
		if(getMsisdns().size() > 0)
		{
			String number = getMsisdns().get(0);
			if(getCountryCode().isEmpty()) return PhoneNumber.NumberToInternational(context, number, "+");
			return PhoneNumber.NumberToNational(context, number, "");
		}
		return "";
	}

	public boolean hasRoutingTarget()
	{
		return getRoutingTarget() >= 0;
	}

	/**
	 * The active line index is reset to 0 when it would fall past the new list. The order matters:
	 * listener entries for the old MSISDNs are removed before the field is replaced, and entries
	 * for the new ones are added after. Passing null throws when an active index is cached.
	 */
	public void setMsisdns(final List<String> numbers)
	{
		if(activeLineIndex != null && activeLineIndex >= numbers.size()) setActiveLineIndex(0);
		notifyMsisdnsRemoved();
		msisdns = numbers;
		notifyMsisdnsAdded();
		SettingsStore.setProvisionedCallerIds(accountId, numbers);
	}

	public PhoneNumber getPhoneNumber(final Integer i)
	{
		if(phoneNumbers == null) phoneNumbers = SettingsStore.getSpeedDialNumbers(accountId);
		// Out-of-range indexes return null instead of throwing; a null index throws on unboxing.
		if(phoneNumbers.size() > i) return phoneNumbers.get(i);
		return null;
	}

	/**
	 * Triggers the lazy load through getPhoneNumber. Null entries and empty numbers are skipped.
	 */
	public boolean hasPhoneNumbers()
	{
		if(phoneNumbers == null) getPhoneNumber(0);

		for(PhoneNumber number : phoneNumbers)
			if(number != null && !number.m_sNumber.isEmpty()) return true;
		return false;
	}

	public boolean isRoutingTargetSet()
	{
		return getRoutingTarget() >= 0;
	}

	/**
	 * Lazily resolves the routing target. A stored 0 combined with a first IMSI of "*"
	 * is rewritten to -1 and persisted; any negative value means no routing target.
	 */
	public int getRoutingTarget()
	{
		if(routingTarget == null)
		{
			int target = SettingsStore.getProvisionedSimLockId(accountId);
			if(target == 0)
			{
				// Loads imsis with routingTarget still null, so the lookup uses this
				// account's own id rather than a routing target.
				getImsis();
				if(imsis != null && !imsis.isEmpty() && imsis.get(0).equals("*"))
				{
					target = -1;
					setRoutingTarget(target);
				}
			}
			routingTarget = target;
		}
		return routingTarget;
	}

	/**
	 * Updates the store and drops the cached IMSIs so the next getImsis reloads them
	 * for the new target. Listener IMSI entries are removed when routing moves away from this
	 * account and added when it moves onto it.
	 */
	void setRoutingTarget(final int accountIndex)
	{
		if(routingTarget != null && routingTarget == accountId && accountIndex != accountId)
		{
			// Stop watching this account's IMSIs
			notifyImsisRemoved();
			routingTarget = accountIndex;
			SettingsStore.setProvisionedSimLockId(accountId, routingTarget);
			imsis = null; //Reset
		}
		else
		{
			// Runs before routingTarget changes, so notifyImsisAdded sees the old target; it
			// only registers IMSIs if getRoutingTarget already equals accountId.
			if(accountIndex == accountId) notifyImsisAdded();
			routingTarget = accountIndex;
			SettingsStore.setProvisionedSimLockId(accountId, routingTarget);
			imsis = null; //Reset
		}
	}

	/**
	 * An empty list or one starting with "*" routes to -1. Any other list makes this account route
	 * to itself. Listener entries for the old IMSIs are removed first, while the old list and
	 * target are still in place.
	 */
	public void setImsis(List<String> newImsis)
	{
		notifyImsisRemoved();
		imsis = newImsis;
		SettingsStore.setProvisioningImsis(accountId, imsis);
		boolean isRouting = !imsis.isEmpty() && !imsis.get(0).equals("*");
		setRoutingTarget((isRouting) ? accountId : -1);
	}

	private String loadHomeAlarmNumber()
	{
		if(homeAlarmNumber == null)
			homeAlarmNumber = SettingsStore.getHomeAlarmNumber(accountId);

		return homeAlarmNumber;
	}

	/**
	 * While calls are blocked, this and the other credential getters return "" without touching
	 * the cache.
	 */
	public String getHomeAlarmNumber()
	{
		return (isCallsBlocked()) ? "" : loadHomeAlarmNumber();
	}

	/**
	 * The cached value is loaded first, so an unchanged value makes no store write. A null cached
	 * value from the store would throw here.
	 */
	public void setHomeAlarmNumber(String homeAlarmNumber)
	{
		if(!loadHomeAlarmNumber().equals(homeAlarmNumber))
		{
			this.homeAlarmNumber = homeAlarmNumber;
			SettingsStore.setHomeAlarmNumber(accountId, this.homeAlarmNumber);
		}
	}

	public void setAccountFlag(final boolean enabled)
	{
		SettingsStore.setCallHomeEnabled(accountId, enabled);
	}

	private String loadSipAuthenticationUser()
	{
		if(sipAuthenticationUser == null)
			sipAuthenticationUser = SettingsStore.getSipAuthentication(accountId);

		return sipAuthenticationUser;
	}

	public String getSipAuthenticationUser()
	{
		return (isCallsBlocked()) ? "" : loadSipAuthenticationUser();
	}

	public void setSipAuthenticationUser(String sipAuthenticationUser)
	{
		if(!loadSipAuthenticationUser().equals(sipAuthenticationUser))
		{
			this.sipAuthenticationUser = sipAuthenticationUser;
			SettingsStore.setSipAuthentication(accountId, this.sipAuthenticationUser);
		}
	}

	private String loadOutboundProxy()
	{
		if(outboundProxy == null)
			outboundProxy = SettingsStore.getSipOutboundProxy(accountId);

		return outboundProxy;
	}

	public String getOutboundProxy()
	{
		return (isCallsBlocked()) ? "" : loadOutboundProxy();
	}

	public void setOutboundProxy(String proxy)
	{
		if(!loadOutboundProxy().equals(proxy))
		{
			outboundProxy = proxy;
			SettingsStore.setOutboundProxy(accountId, outboundProxy);
		}
	}

	private String loadSipProxy()
	{
		if(sipProxy == null)
			sipProxy = SettingsStore.getSipProxy(accountId);

		return sipProxy;
	}

	public String getSipProxy()
	{
		return (isCallsBlocked()) ? "" : loadSipProxy();
	}

	public void setSipProxy(String sipProxy)
	{
		if(!loadSipProxy().equals(sipProxy))
		{
			this.sipProxy = sipProxy;
			SettingsStore.setSipProxy(accountId, this.sipProxy);
		}
	}

	private String loadSipUserName()
	{
		if(sipUserName == null)
			sipUserName = SettingsStore.getSipUserName(accountId);

		return sipUserName;
	}

	public String getSipUserName()
	{
		return (isCallsBlocked()) ? "" : loadSipUserName();
	}

	public void setSipUserName(String sipUserName)
	{
		if(!loadSipUserName().equals(sipUserName))
		{
			this.sipUserName = sipUserName;
			SettingsStore.setSipUserName(accountId, this.sipUserName);
		}
	}

	private String loadSmscAddress()
	{
		if(smscAddress == null)
			smscAddress = SettingsStore.getSmscAddress(accountId);

		return smscAddress;
	}

	/**
	 * Unlike getSmscAddress, this ignores the blocked state.
	 */
	boolean hasSmscAddress()
	{
		return (smscAddress == null) ? !loadSmscAddress().isEmpty() : !smscAddress.isEmpty();
	}

	public String getSmscAddress()
	{
		return (isCallsBlocked()) ? "" : loadSmscAddress();
	}

	public void setSmscAddress(String smscAddress)
	{
		if(!loadSmscAddress().equals(smscAddress))
		{
			this.smscAddress = smscAddress;
			SettingsStore.setSmscAddress(accountId, this.smscAddress);
		}
	}

	private boolean loadPushSupported()
	{
		if(pushSupported == null)
			pushSupported = SettingsStore.isPushSupported(accountId);
		return pushSupported;
	}

	void setPushSupported(final boolean supported)
	{
		if(loadPushSupported() != supported)
		{
			pushSupported = supported;
			SettingsStore.setPushSupported(accountId, pushSupported);
		}
	}

	public boolean getRegistrationActive()
	{
		if(registrationActive == null) return updateRegistrationState();
		return registrationActive;
	}

	private int loadActiveLineIndex()
	{
		if(activeLineIndex == null) activeLineIndex = SettingsStore.getProvisionedActiveCallerId(accountId);
		return activeLineIndex;
	}

	public void setActiveLineIndex(int index)
	{
		if(loadActiveLineIndex() != index)
		{
			this.activeLineIndex = index;
			SettingsStore.setProvisionedActiveCallerId(accountId, this.activeLineIndex);
		}
	}

	/**
	 * Clamps a stale index to 0 and persists it. An empty MSISDN list still throws on get(0).
	 */
	public String getCurrentMsisdn()
	{
		List<String> numbers = getMsisdns();
		if(loadActiveLineIndex() >= numbers.size())
		{
			activeLineIndex = 0;
			setActiveLineIndex(activeLineIndex);
		}
		return numbers.get(activeLineIndex);
	}

	public void setSmsMaxBundleSize(int smsMaxBundleSize)
	{
		this.smsMaxBundleSize = smsMaxBundleSize;
		SettingsStore.setSmsMaxBundleSize(accountId, this.smsMaxBundleSize);
	}

	/**
	 * Only the first call's default is used; the result is cached until clearCache or
	 * setSmsMaxBundleSize. Example: stored 0 with default 5 gives 5, stored 200 gives 200.
	 */
	public int getSmsMaxBundleSize(int defaultSize)
	{
		if(smsMaxBundleSize == null)
		{
			// Stored values outside 1..255 fall back to the given default
			int slotValue = SettingsStore.getMaxBundleSize(accountId);
			smsMaxBundleSize = (slotValue < 1 || slotValue > 255) ? defaultSize : slotValue;
		}
		return smsMaxBundleSize;
	}

	public void setSmsRoutingPolicy(int smsRoutingPolicy)
	{
		if(getSmsRoutingPolicy() != smsRoutingPolicy)
		{
			this.smsRoutingPolicy = smsRoutingPolicy;
			SettingsStore.setSmsRoutingPolicy(accountId, this.smsRoutingPolicy);
		}
	}

	public int getSmsRoutingPolicy()
	{
		if(smsRoutingPolicy == null)
			smsRoutingPolicy = SettingsStore.getSmsRoutingPolicy(accountId);
		return smsRoutingPolicy;
	}

	public void setSmsTimeToLive(int smsTimeToLive)
	{
		this.smsTimeToLive = smsTimeToLive;
		SettingsStore.setSmsTimeToLive(accountId, this.smsTimeToLive);
	}

	public int getSmsTimeToLive()
	{
		if(smsTimeToLive == null)
			smsTimeToLive = SettingsStore.getSmsTimeToLive(accountId);
		return smsTimeToLive;
	}

	public int getRegistrationExpiry()
	{
		if(registrationExpiry == null)
			registrationExpiry = SettingsStore.getSipTimeout(accountId);
		return registrationExpiry;
	}

	public void setRegistrationExpiry(int registrationExpiry)
	{
		this.registrationExpiry = registrationExpiry;
		SettingsStore.setSipTimeout(accountId, this.registrationExpiry);
	}

	void setSmsNotificationsEnabled(final boolean enabled)
	{
		SettingsStore.setSmsNotificationsEnabled(accountId, enabled);
	}

	/**
	 * Stores whether the home alarm number is configured remotely (CMS).
	 */
	public void setHasHomeAlarmRemoteConfig(final boolean enabled)
	{
		SettingsStore.setHasHomeAlarmRemoteConfig(accountId, enabled);
	}

	/**
	 * Stores the service provider's MCC.
	 */
	public void setServiceProviderMcc(final int mcc)
	{
		SettingsStore.setServiceProviderMcc(accountId, mcc);
	}

	public void setCallHomeEnabled(boolean callHomeEnabled)
	{
		if(loadCallHomeEnabled() != callHomeEnabled)
		{
			this.callHomeEnabled = callHomeEnabled;
			SettingsStore.setCallHomeEnabled(accountId, this.callHomeEnabled);
		}
	}

	private boolean loadCallHomeEnabled()
	{
		if(callHomeEnabled == null)
			callHomeEnabled = SettingsStore.isCallHomeEnabled(accountId);
		return callHomeEnabled;
	}

	void setCallWithoutRegistrationAllowed(boolean callWithoutRegistrationAllowed)
	{
		this.callWithoutRegistrationAllowed = callWithoutRegistrationAllowed;
		SettingsStore.setCallWithoutRegistrationAllowed(accountId, this.callWithoutRegistrationAllowed);
	}

	public boolean isCallWithoutRegistrationAllowed()
	{
		if(callWithoutRegistrationAllowed == null)
			callWithoutRegistrationAllowed = SettingsStore.isCallWithoutRegistrationAllowed(accountId);
		return callWithoutRegistrationAllowed;
	}

	public Map<String, Integer> getAudioCodecs()
	{
		if(audioCodecs == null)
			audioCodecs = SettingsStore.getAudioCodecs(accountId);
		return audioCodecs;
	}

	public void setAudioCodecs(Map<String, Integer> codecs)
	{
		audioCodecs = codecs;
		SettingsStore.setAudioCodecs(accountId, audioCodecs);
	}

	/**
	 * Listener entries are removed before the caches are cleared, while the old values can still
	 * be read. Afterwards they are re-added from freshly loaded values, so the listener ends up
	 * matching the store. listener itself is kept.
	 */
	void clearCache()
	{
		UniPhoneLog.d(AccountSettings.class.getSimpleName(), "Clearing Account Setting cache");

		notifyMsisdnsRemoved();
		notifyImsisRemoved();

		routingTarget = null;
		countryCode = null;
		homeCountry = null;
		nationalDialPrefix = null;
		
		dtmfMode = null;
		paymentEnabled = null;
		provisioned = null;

		homeMnc = null;
		roamingMnc = null;

		smsTimeToLive = null;
		callHomeEnabled = null;
		callWithoutRegistrationAllowed = null;

		sipTransportMode = null;
		smsRoutingPolicy = null;
		registrationExpiry = null;
		smsMaxBundleSize = null;
		sipAuthenticationUser = null;
		outboundProxy = null;
		sipProxy = null;
		sipUserName = null;
		smscAddress = null;
		pushSupported = null;
		nativeMode = null;

		registrationActive = null;
		
		iceEnabled = null;
		
		outgoingCallsAllowed = null;
		turnEnabled = null;
		
		voipEnabled = null;
		voipLoginEnabled = null;
		callsBlocked = null;
		hasHomeTab = null;

		activeLineIndex = null;
		latestAppVersionCode = null;

		requiredMinAppVersion = null;

		voicemailNumber = null;
		provisioningEmail = null;
		provisioningImei = null;

		homeAlarmNumber = null;

		msisdns = null;

		imsis = null;

		srtpUse = null;

		accountType = null;

		stunFlags = null;

		audioCodecs = null;

		useCsForOutgoingCall = null;

		notWorkingSbcAddresses = null;
		
		notifyMsisdnsAdded();
		// IMSIs are re-registered only when a target is set; notifyImsisAdded then also
		// requires the target to equal accountId.
		if(isRoutingTargetSet()) notifyImsisAdded();
	}

	private String loadCountryCode()
	{
		if(countryCode == null)
			countryCode = SettingsStore.getRegionCode(accountId);
		return countryCode;
	}

	public String getCountryCode()
	{
		return loadCountryCode();
	}

	void setCountryCode(String countryCode)
	{
		this.countryCode = countryCode;
		SettingsStore.setRegionCode(accountId, this.countryCode);
	}

	public int getAccountType()
	{
		if(accountType == null) accountType = SettingsStore.getAccountType(accountId);
		return accountType;
	}

	public void setAccountType(int accountType)
	{
		this.accountType = accountType;
		SettingsStore.setAccountType(accountId, this.accountType);
	}

	public int getSipTransportMode()
	{
		if(sipTransportMode == null) sipTransportMode = SettingsStore.getSipTransportMode(accountId);
		return sipTransportMode;
	}

	public void setSipTransportMode(int sipTransportMode)
	{
		if(getSipTransportMode()!= sipTransportMode)
		{
			this.sipTransportMode = sipTransportMode;
			SettingsStore.setSipTransportMode(accountId, this.sipTransportMode);
		}
	}

	public int getSrtpUse()
	{
		if(srtpUse == null) srtpUse = SettingsStore.getSrtpUse(accountId);
		return srtpUse;
	}

	public void setSrtpUse(int srtpUse)
	{
		if(getSrtpUse() != srtpUse)
		{
			this.srtpUse = srtpUse;
			SettingsStore.setSrtpUse(accountId, this.srtpUse);
		}
	}

	public String getHomeCountry()
	{
		if(homeCountry == null) homeCountry = SettingsStore.getHomeCountry(accountId);
		return homeCountry;
	}

	public void setHomeCountry(String homeCountry)
	{
		this.homeCountry = homeCountry;
		SettingsStore.setHomeCountry(accountId, this.homeCountry);
	}

	public String getSipPassword()
	{
		return (isCallsBlocked()) ? "" : SettingsStore.getSipPassword(accountId);
	}

	void setNationalDialPrefix(final String nationalDialPrefix)
	{
		this.nationalDialPrefix = nationalDialPrefix;
		SettingsStore.setNationalDialPrefix(accountId, this.nationalDialPrefix);
	}

	public String getNationalDialPrefix()
	{
		if(nationalDialPrefix == null) nationalDialPrefix = SettingsStore.getNationalDialPrefix(accountId);
		return nationalDialPrefix;
	}

	private boolean loadNativeMode()
	{
		if(nativeMode == null)
			nativeMode = SettingsStore.isNativeMode(accountId);
		return nativeMode;
	}

	public void setNativeMode(boolean nativeMode)
	{
		if(loadNativeMode() != nativeMode)
		{
			this.nativeMode = nativeMode;
			SettingsStore.setNativeMode(accountId, this.nativeMode);
		}
	}

	public boolean isNativeMode()
	{
		return loadNativeMode();
	}

	public int getDtmfMode()
	{
		if(dtmfMode == null)
			dtmfMode = SettingsStore.getDtmfMode(accountId);
		return dtmfMode;
	}

	public void setDtmfMode(int mode)
	{
		dtmfMode = mode;
		SettingsStore.setDtmfMode(accountId, dtmfMode);
	}

	public boolean isPaymentEnabled()
	{
		if(paymentEnabled == null)
			paymentEnabled = SettingsStore.isPaymentEnabled(accountId);
		return paymentEnabled;
	}

	void setPaymentEnabled(final boolean state)
	{
		paymentEnabled = state;
		SettingsStore.setPaymentEnabled(accountId, paymentEnabled);
	}

	public boolean getUseCsForOutgoingCall()
	{
		if(useCsForOutgoingCall == null)
			useCsForOutgoingCall = SettingsStore.isUseCsForOutgoingCall(accountId);
		return useCsForOutgoingCall;
	}

	public void setUseCsForOutgoingCall(boolean useCsForOutgoingCall)
	{
		this.useCsForOutgoingCall = useCsForOutgoingCall;
		SettingsStore.setUseCsForOutgoingCall(accountId, this.useCsForOutgoingCall);
	}

	public SimInfo getStunServer()
	{
		return SettingsStore.getStunServer(accountId);
	}

	public void setStunServer(SimInfo config)
	{
		SettingsStore.setStunServer(accountId, config);
	}

	public SimInfo getTurnServer()
	{
		return SettingsStore.getTurnServer(accountId);
	}

	public void setTurnServer(SimInfo config)
	{
		SettingsStore.setTurnServer(accountId, config);
	}

	/**
	 * Read from the routing target's account; with no target (-1) the stored flag is treated as
	 * false. Calls also count as blocked while the app version is below getRequiredMinAppVersion(),
	 * whatever the stored flag.
	 */
	public boolean isCallsBlocked()
	{
		if(callsBlocked == null)
		{
			final int routingAccount = getRoutingTarget();
			callsBlocked = (routingAccount != -1) ? SettingsStore.isVoipLoginBlocked(routingAccount) : false;
		}
		return callsBlocked || PermissionHelper.getAppVersionCode() < getRequiredMinAppVersion();
	}

	public void setCallsBlocked(final boolean state)
	{
		// Compares against the combined result, including the app version check. The flag is only
		// persisted when this account routes to itself; otherwise only the cached value changes.
		if(isCallsBlocked() != state)
		{
			callsBlocked = state;
			updateRegistrationState();
			if(accountId == routingTarget) SettingsStore.setVoipLoginBlocked(accountId, state);
		}
	}

	public boolean isTurnEnabled()
	{
		if(turnEnabled == null) turnEnabled = SettingsStore.isTurnEnabled(accountId);
		return turnEnabled;
	}

	public void setTurnEnabled(final boolean enabled)
	{
		this.turnEnabled = enabled;
		SettingsStore.setTurnEnabled(accountId, this.turnEnabled);
	}

	boolean getOutgoingCallsAllowed()
	{
		if(outgoingCallsAllowed == null)
			outgoingCallsAllowed = SettingsStore.isProvisionedAllowOutgoingCalls(accountId);
		else
			UniPhoneLog.d(AccountSettings.class.getSimpleName(), "isOutgoingCallsAllowed: " + outgoingCallsAllowed);
		return outgoingCallsAllowed;
	}

	public void setOutgoingCallsAllowed(final boolean state)
	{
		if( getOutgoingCallsAllowed() != state )
		{
			outgoingCallsAllowed = state;
			SettingsStore.setProvisionedAllowOutgoingCalls(accountId, outgoingCallsAllowed);
		}
	}

	public String getVoicemailNumber()
	{
		if(voicemailNumber == null)
			voicemailNumber = SettingsStore.getSipVoicemail(accountId);
		return voicemailNumber;
	}

	public void setVoicemailNumber(final String number)
	{
		voicemailNumber = number;
		SettingsStore.setSipVoicemail(accountId, number);
	}

	void setSubscriptionId(final String subscriptionId)
	{
		SettingsStore.setSubscriptionId( accountId, subscriptionId );
	}

	public void setSipPassword(final String password)
	{
		SettingsStore.setSipPassword( accountId, password );
	}

	public void setLatestAppVersionCode(final int versionCode)
	{
		if(loadLatestAppVersionCode() != versionCode)
		{
			latestAppVersionCode = versionCode;
			SettingsStore.setLatestAppVersionCode(accountId, latestAppVersionCode);
		}
	}

	int loadLatestAppVersionCode()
	{
		if(latestAppVersionCode == null)
			latestAppVersionCode = SettingsStore.getLatestAppVersionCode(accountId);
		return latestAppVersionCode;
	}

	public void setAccountValue(final int value)
	{
		SettingsStore.setAccountType(accountId, value);
	}

	/**
	 * True when the keypad clears the typed number right after dialling; false keeps it until the
	 * next page change (default SharedPreferences "settings_keypad_clear_number_on_dial", default
	 * true; the default also applies while the service is not running).
	 */
	public boolean clearsNumberOnDial()
	{
		UniPhoneService service = UniPhoneService.getInstance();
		if(service == null)
			return true;
		return PreferenceManager.getDefaultSharedPreferences(service)
				.getBoolean("settings_keypad_clear_number_on_dial", true);
	}

	boolean isVoipUsable()
	{
		return (!isCallsBlocked() && getVoipLoginEnabled());
	}

	public String getProvisioningEmail()
	{
		if(provisioningEmail == null)
			provisioningEmail = SettingsStore.getProvisioningEmail(accountId);
		return provisioningEmail;
	}

	public void setProvisioningEmail(String provisioningEmail)
	{
		this.provisioningEmail = provisioningEmail;
		SettingsStore.setProvisioningEmail(accountId, this.provisioningEmail);
	}

	public String getProvisioningImei()
	{
		if(provisioningImei == null)
			provisioningImei = SettingsStore.getProvisioningImei(accountId);
		return provisioningImei;
	}

	public void setProvisioningImei(String provisioningImei)
	{
		this.provisioningImei = provisioningImei;
		SettingsStore.setProvisioningImei(accountId, this.provisioningImei);
	}

	/**
	 * Registration is active only when provisioned, calls are not blocked and VoIP login is
	 * enabled. The listener hears only about real changes, not the first computation, which has no
	 * previous value to compare with.
	 */
	private boolean updateRegistrationState()
	{
		boolean newRegState = getProvisioned() && isVoipUsable();
		if(listener != null && registrationActive != null && registrationActive != newRegState)
		{
			registrationActive = newRegState;
			listener.onSlotUpdate(accountId, newRegState);
		}
		else
			registrationActive = newRegState;
		return registrationActive;
	}

	int getRequiredMinAppVersion()
	{
		if(requiredMinAppVersion == null)
			requiredMinAppVersion = SettingsStore.getRequiredMinAppVersion(accountId);
		return requiredMinAppVersion;
	}

	/**
	 * The first call always writes to the store, because nothing is cached to compare with.
	 */
	public void setRequiredMinAppVersion(int version)
	{
		if(requiredMinAppVersion == null || version != requiredMinAppVersion)
		{
			requiredMinAppVersion = version;
			SettingsStore.setRequiredMinAppVersion(accountId, requiredMinAppVersion);
		}
	}

	public void setNetworkCode(int code, boolean roaming)
	{
		if(roaming) roamingMnc = code; else homeMnc = code;
		SettingsStore.setServiceProviderMnc(accountId, code, roaming);
	}

	/**
	 * Gaps below index are filled with empty PhoneNumber objects. Example: a size of 1 with index
	 * 3 adds two blanks, then appends at 3. An index below the size replaces that entry. The list
	 * from the store is modified in place.
	 */
	public void setPhoneNumber(int index, PhoneNumber number) {
		List<PhoneNumber> numbers = null;
		if(phoneNumbers == null) numbers = SettingsStore.getSpeedDialNumbers(accountId);
		else numbers = phoneNumbers;
		for(int i = numbers.size(); i < index; i++) numbers.add(new PhoneNumber());
		if(numbers.size() == index) numbers.add(number);
		else numbers.set(index, number);
		phoneNumbers = numbers;
		SettingsStore.setSpeedDialNumbers(accountId, phoneNumbers);
	}

    public void setStunFlags(int stunFlags) {
        this.stunFlags = stunFlags;
        SettingsStore.setStunEnabled(accountId, this.stunFlags);
    }

	public int getStunFlags()
	{
		if(stunFlags == null)
			stunFlags = SettingsStore.getStunEnabled(accountId);
		return stunFlags;
	}

	public void setVoipEnabled(final boolean enabled)
	{
		if(getVoipEnabled() != enabled)
		{
			voipEnabled = enabled;
			SettingsStore.setVoipEnabled(accountId, voipEnabled);
		}
	}

	public boolean getVoipEnabled()
	{
		if(voipEnabled == null) voipEnabled = SettingsStore.isVoipEnabled(accountId);
		else UniPhoneLog.d(AccountSettings.class.getSimpleName(), "isVoipEnabled: " + voipEnabled);
		return voipEnabled;
	}

	public void setVoipLoginEnabled(final boolean enabled)
	{
		if(getVoipLoginEnabled() != enabled)
		{
			voipLoginEnabled = enabled;
			// The cached flag must already hold the new value here, because
			// updateRegistrationState reads it through isVoipUsable.
			updateRegistrationState();
			SettingsStore.setVoipLoginEnabled(accountId, voipLoginEnabled);
		}
	}

	public boolean getVoipLoginEnabled()
	{
		if(voipLoginEnabled == null) voipLoginEnabled = SettingsStore.isVoipLoginEnabled(accountId);
		else UniPhoneLog.d(AccountSettings.class.getSimpleName(), "isVoipLoginEnabled: " + voipLoginEnabled);
		return voipLoginEnabled;
	}

	public void setHasHomeTab(final boolean enabled)
	{
		hasHomeTab = enabled;
		SettingsStore.setHasHomeTab(accountId, hasHomeTab);
	}

	public boolean hasHomeTab()
	{
		if(hasHomeTab == null) hasHomeTab = SettingsStore.hasHomeTab(accountId);
		return hasHomeTab;
	}

	private void notifyMsisdnsRemoved()
	{
		if(listener == null) return;
		for(String msisdn: getMsisdns())
		{
			listener.removeSlotIndex(accountId, msisdn);
		}
	}

	private void notifyMsisdnsAdded()
	{
		if(listener == null) return;
		for(String msisdn: getMsisdns())
		{
			listener.addSlotIndex(accountId, msisdn);
		}
	}

	/**
	 * The listener tracks IMSIs only when this account routes to itself.
	 */
	private void notifyImsisRemoved()
	{
		if(listener == null || getRoutingTarget() != accountId) return;
		for(String imsi: getImsis())
		{
			listener.removeSlotIndexByName(accountId, imsi);
		}
	}

	private void notifyImsisAdded()
	{
		if(listener == null || getRoutingTarget() != accountId) return;
		for(String imsi: getImsis())
		{
			listener.addSlotIndexByName(accountId, imsi);
		}
	}

	/**
	 * Passing null removes all entries the old listener received. A new listener gets the current
	 * MSISDNs and IMSIs right away; the previous listener is not told about removals first.
	 */
	void setListener(SimController controller)
	{
		if(controller == null)
		{
			if(listener != null)
			{
				notifyMsisdnsRemoved();
				notifyImsisRemoved();
			}
			listener = null;
		}
		else
		{
			listener = controller;
			notifyMsisdnsAdded();
			notifyImsisAdded();
		}
	}

	/**
	 * Not-working SBC addresses are stored under the outbound proxy value rather than accountId,
	 * so accounts sharing a host share one list.
	 */
	private List<String> loadNotWorkingSbcAddresses()
	{
		if(notWorkingSbcAddresses == null)
		{
			String addr = loadOutboundProxy();
			notWorkingSbcAddresses = SettingsStore.getSbcNotWorkingAddresses(addr);
		}
		return notWorkingSbcAddresses;
	}

	/**
	 * Duplicates are ignored. A new list is saved, so the loaded list is never changed in place.
	 */
	public void addNotWorkingSbcAddress(final String address)
	{
		List<String> tmp = loadNotWorkingSbcAddresses();
		if(tmp.contains(address))
			return;
        else {
            List<String> newList;
            // A single empty string is treated as an empty list, so it is dropped instead of kept
            // next to the new address.
            if(tmp.size() == 1 && tmp.get(0).isEmpty()) newList = new ArrayList<String>();
            else newList = new ArrayList<String>(tmp);
            newList.add(address);
            setNotWorkingSbcAddresses(newList);
        }
	}

	/**
	 * Returns the given addresses that are not already stored, keeping their order; duplicates
	 * within the input are not merged.
	 */
	public List<String> filterWorkingSbcAddresses(String[]addresses)
	{
		List<String> tmp = loadNotWorkingSbcAddresses();
		List<String> newTmp = new ArrayList<String>();
		for(String address: addresses) if(!tmp.contains(address)) newTmp.add(address);
		return newTmp;
	}

	public void clearNotWorkingSbcAddresses()
	{
		notWorkingSbcAddresses = new ArrayList<String>();
		setNotWorkingSbcAddresses(notWorkingSbcAddresses);
	}

	private void setNotWorkingSbcAddresses(final List<String> newTmp)
	{
		notWorkingSbcAddresses = newTmp;
		String addr = loadOutboundProxy();
		SettingsStore.setSbcNotWorkingAddresses(addr, notWorkingSbcAddresses);
	}

	public boolean isIceEnabled() {
		if(iceEnabled == null)
		{
			iceEnabled = SettingsStore.isIceEnabled(accountId);
		}
		return iceEnabled;
	}

	public void setIceEnabled(boolean enabled) {
		this.iceEnabled = enabled;
		SettingsStore.setIceEnabled(accountId, this.iceEnabled);
	}

	public boolean getProvisioned()
	{
		if(provisioned == null)
			provisioned = SettingsStore.isProvisioned(accountId);
		else
			UniPhoneLog.d(AccountSettings.class.getSimpleName(), "isProvisioned: " + provisioned);
		return provisioned;
	}

	public void markProvisioned()
	{
		if(!getProvisioned())
		{
			// Set before updateRegistrationState so it reads the new provisioned state.
			provisioned = true;
			updateRegistrationState();
			SettingsStore.setProvisioningState(accountId, true, "");
		}
	}

}
