/*
 * Adapts the platform's default BluetoothAdapter to BluetoothAdapterWrapper, passing profile
 * proxy, profile connection state and enabled queries straight through. create() returns null on a
 * device without an adapter, so callers must check before use. Each instance owns one
 * BluetoothEventReceiver, made at construction and returned by getProfileCache.
 */
package bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import app.bluetooth.BluetoothEventReceiver;

public class AndroidBluetoothAdapter implements BluetoothAdapterWrapper {
	
	private final BluetoothAdapter adapter;
	private final BluetoothEventReceiver profileCache;

	/**
	 * Private so instances come only from create(), which has already rejected a null adapter.
	 */
	private AndroidBluetoothAdapter(BluetoothAdapter adapter)
	{
		this.adapter = adapter;
		this.profileCache = new BluetoothEventReceiver();
	}
	
	public static BluetoothAdapterWrapper create()
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			return new AndroidBluetoothAdapter(adapter);
		} else return null;
	}
	
	@Override
	public BluetoothEventReceiver getProfileCache() {
		return profileCache;
	}

	@Override
	public boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int type) {
		return adapter.getProfileProxy(context, listener, type);
	}

	@SuppressLint("InlinedApi")
	@Override
	public int getProfileConnectionState(int type) {
		return adapter.getProfileConnectionState(type);
	}

	@Override
	public void closeProfileProxy(int type, BluetoothProfile proxy) {
		adapter.closeProfileProxy(type, proxy);		
	}

	@Override
	public boolean isEnabled() {
		return adapter.isEnabled();
	}

}
