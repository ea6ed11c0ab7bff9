/*
 * Declares the Bluetooth adapter calls the app relies on: profile proxies, profile connection
 * state, enabled state, and an event receiver.
 */
package bluetooth;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

import app.bluetooth.BluetoothEventReceiver;

public interface BluetoothAdapterWrapper {
	
	BluetoothEventReceiver getProfileCache();

	boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int type);

	int getProfileConnectionState(int type);

	void closeProfileProxy(int type, BluetoothProfile proxy);

	boolean isEnabled();

}
