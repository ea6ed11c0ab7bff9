/*
 * Adapts the platform TelephonyManager to TelephonyManagerWrapper, forwarding most queries
 * directly. Calls that the public API lacks on some platform levels are made by reflection,
 * falling back to single-SIM calls or fixed defaults when the lookup or call throws. The device
 * and subscriber id getters turn a SecurityException into "", and several string getters turn null
 * into "". create() returns null when the telephony service is unavailable, and
 * createForSubscriptionId wraps a second manager scoped to one subscription.
 */
package telephony;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.ixsarix.uniphone.UniPhoneLog;

public class PhoneManagerProvider implements TelephonyManagerWrapper {

	private final TelephonyManager manager;
	
	/**
	 * The system service may be null here; create() checks for that before handing the object out.
	 */
	private PhoneManagerProvider(Context context)
	{
		manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}	
	
	/**
	 * Wraps an already obtained manager, used by createForSubscriptionId.
	 */
	private PhoneManagerProvider(TelephonyManager manager2) {
		manager = manager2;
	}

	public static TelephonyManagerWrapper create(Context context)
	{
		PhoneManagerProvider provider = new PhoneManagerProvider(context);
		// A missing service gives null rather than a wrapper whose calls would fail.
		if (provider.manager != null) {
			return provider;
		} else return null;
	}
	
	/* (non-Javadoc)
	 * @see telephony.TelephonyManagerWrapper#getVoiceMailNumber()
	 */
	@Override
	public String getVoiceMailNumber()
	{
		return manager.getVoiceMailNumber();
	}
	
	/* (non-Javadoc)
	 * @see telephony.TelephonyManagerWrapper#getSimState()
	 */
	@Override
	public int getSimState()
	{
		return manager.getSimState();
	}
	
	/* (non-Javadoc)
	 * @see telephony.TelephonyManagerWrapper#getNetworkOperatorNameForSlot(int)
	 */
	@Override
	public String getNetworkOperatorNameForSlot(int slot)
	{
		try {
			// Looks up getNetworkOperatorName(int) by reflection on every call; a null result
			// becomes "".
			String ret = (String) manager.getClass().getMethod("getNetworkOperatorName", new Class[] {int.class}).invoke(manager, slot);			
			return ret != null ? ret : "";
		} catch (Exception ex) {
			UniPhoneLog.e("AndroidTelephonyManager", "Exception: "+ex.getMessage());	
			// After any failure only slot 1 falls back to the default operator name; every other
			// slot gets "".
			if (slot == 1) {
				return manager.getNetworkOperatorName();
			}
			return "";			
		}
	}	
	
	/* (non-Javadoc)
	 * @see telephony.TelephonyManagerWrapper#getPhoneCount()
	 */
	@Override
	public int getPhoneCount()
	{		
		// API 23 and up call getPhoneCount directly; older levels try the same method by
		// reflection.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			return manager.getPhoneCount();
		} else {			
			try {			
				return (Integer) manager.getClass().getMethod("getPhoneCount").invoke(manager);				
			} catch (Exception ex) {
				UniPhoneLog.e("AndroidTelephonyManager", "Exception: "+ex.getMessage());
				// If reflection fails, a device with any phone type counts as one slot, one with
				// none as zero.
				if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
					return 1;
				}
				return 0;
			}
		}
	}	
	
	/* (non-Javadoc)
	 * @see telephony.TelephonyManagerWrapper#getSimStateForSlot(int)
	 */
	@Override
	public int getSimStateForSlot(int slot)
	{		
		// API 26 and up ask for the slot's SIM state directly; older levels try getSimState(int)
		// by reflection.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			return manager.getSimState(slot);
		} else {
			try {
				return (Integer) manager.getClass().getMethod("getSimState", new Class[] {int.class}).invoke(manager, slot);			
			} catch (Exception ex) {
				UniPhoneLog.e("AndroidTelephonyManager", "Exception: "+ex.getMessage());		
				// On failure slot 0 reports the default SIM state and any other slot
				// SIM_STATE_UNKNOWN.
				if (slot == 0) {
					return manager.getSimState();
				}
				return TelephonyManager.SIM_STATE_UNKNOWN;			
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see telephony.TelephonyManagerWrapper#getNetworkOperatorName()
	 */
	@Override
	public String getNetworkOperatorName()
	{
		return manager.getNetworkOperatorName();
	}
	
	/* (non-Javadoc)
	 * @see telephony.TelephonyManagerWrapper#isNetworkRoaming()
	 */
	@Override
	public boolean isNetworkRoaming()
	{
		return manager.isNetworkRoaming();
	}
	
	/* (non-Javadoc)
	 * @see telephony.TelephonyManagerWrapper#getCallState()
	 */
	@Override
	public int getCallState()
	{
		return manager.getCallState();
	}
	
	@Override
	public boolean hasCarrierPrivileges()
	{
		// Below API 22 carrier privileges always read as absent.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			return manager.hasCarrierPrivileges();
		} else return false;
	}
	
	/* (non-Javadoc)
	 * @see telephony.TelephonyManagerWrapper#getServiceStateValue()
	 */
	@Override
	public int getServiceStateValue()
	{
		ServiceState service = manager.getServiceState();
		// A null ServiceState is reported as out of service.
		return service != null ? service.getState() : ServiceState.STATE_OUT_OF_SERVICE;
	}
	
	/* (non-Javadoc)
	 * @see telephony.TelephonyManagerWrapper#getSimOperatorName()
	 */
	@Override
	public String getSimOperatorName()
	{
		return manager.getSimOperatorName();
	}
	
	/* (non-Javadoc)
	 * @see telephony.TelephonyManagerWrapper#listen(android.telephony.PhoneStateListener, int)
	 */
	@Override
	public void listen(PhoneStateListener listener, int signal)
	{
		manager.listen(listener, signal);
	}	
	
	@SuppressLint("HardwareIds")
	@Override
	public String getDeviceId()
	{
		// A missing permission gives "" instead of an exception; a null id is passed through
		// unchanged.
		try {
		return manager.getDeviceId();
		} catch (SecurityException ex) {
			return "";
		}
	}
	
	@Override
	public TelephonyManagerWrapper createForSubscriptionId(int subscriptionIndex)
	{
		// Wraps the manager scoped to that subscription in a new provider.
		return new PhoneManagerProvider(manager.createForSubscriptionId(subscriptionIndex));
	}
	
	@SuppressLint("HardwareIds")
	@Override
	public String getSubscriberId(int slot)
	{
		String result = null;
		try {
			// Tries getSubscriberId(int) by reflection; on any failure it falls back to the
			// default subscriber id, and a SecurityException there leaves result null, returned as
			// "".
			result = (String) manager.getClass().getMethod("getSubscriberId", new Class[] {int.class}).invoke(manager, slot);	
		} catch (Exception ex) {
			UniPhoneLog.i(PhoneManagerProvider.class.getSimpleName(), ex.getMessage());
			try {
				result = manager.getSubscriberId();	
			} catch (SecurityException ex2) {}
		}
		return (result != null ? result : "");
	}
	
	@SuppressLint("HardwareIds")
	@Override
	public String getLine1Number()
	{
		return manager.getLine1Number();
	}
	
	@SuppressLint({"HardwareIds", "MissingPermission"})
	@Override
	public String getDeviceId(int slot)
	{
		// Like getDeviceId(), a missing permission gives "" instead of throwing.
		try {
			String id;
			// API 23 and up read the given slot; older levels ignore slot and return the default
			// device id.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				id = manager.getDeviceId(slot);
			} else {
				id = manager.getDeviceId();
			}
			return id != null ? id : "";
		} catch (SecurityException ex) {
			return "";
		}
	}

	@SuppressLint({"HardwareIds", "MissingPermission"})
	@Override
	public String getSubscriberId()
	{
		try {
			String id = manager.getSubscriberId();
			return id != null ? id : "";
		} catch (SecurityException ex) {
			return "";
		}
	}

	@Override
	public boolean isSimReady()
	{
		return manager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	@Override
	public boolean isSimLocked()
	{
		int state = manager.getSimState();
		return state == TelephonyManager.SIM_STATE_PIN_REQUIRED
				|| state == TelephonyManager.SIM_STATE_PUK_REQUIRED
				|| state == TelephonyManager.SIM_STATE_NETWORK_LOCKED;
	}

	@Override
	public boolean hasSimCard()
	{
		return manager.hasIccCard();
	}

}
