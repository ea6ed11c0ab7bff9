package telephony;

import android.telephony.PhoneStateListener;

/**
 * Abstraction over telephony queries. Per-slot methods take a SIM slot index, and the platform
 * implementation falls back when per-slot lookups are unavailable.
 */
public interface TelephonyManagerWrapper {
	
	String getVoiceMailNumber();

	int getSimState();

	String getNetworkOperatorNameForSlot(int slot);

	int getPhoneCount();

	int getSimStateForSlot(int slot);

	String getNetworkOperatorName();

	boolean isNetworkRoaming();

	int getCallState();

	boolean hasCarrierPrivileges();

	int getServiceStateValue();

	String getSimOperatorName();

	void listen(PhoneStateListener listener, int signal);

	String getDeviceId();

	TelephonyManagerWrapper createForSubscriptionId(int subscriptionIndex);

	String getSubscriberId(int slot);

	String getLine1Number();

	/**
	 * Device id (IMEI) of the given slot; "" when it cannot be read.
	 */
	String getDeviceId(int slot);

	/**
	 * Subscriber id (IMSI) of the default subscription; "" when it cannot be read.
	 */
	String getSubscriberId();

	/**
	 * True when the SIM state is READY.
	 */
	boolean isSimReady();

	/**
	 * True when the SIM waits for a PIN, a PUK or a network unlock.
	 */
	boolean isSimLocked();

	/**
	 * True when a SIM card is inserted.
	 */
	boolean hasSimCard();
	
}
