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
	
}
