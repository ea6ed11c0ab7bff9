/*
 * Adapts a platform BluetoothDevice to BluetoothDeviceInfo, exposing its name.
 */
package bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

public class AndroidBluetoothDevice implements BluetoothDeviceInfo {
	
	private final BluetoothDevice device;
	
	public AndroidBluetoothDevice(BluetoothDevice device)
	{
		this.device = device;
	}

	@Override
	@SuppressLint("InlinedApi")
	public String getName() {
		return device.getName();
	}

	@Override
	public boolean equals(Object o) {
		// Two wrappers are equal when their wrapped devices are equal; any other type, or null,
		// gives false.
		if (o instanceof AndroidBluetoothDevice) {
			return this.device.equals(((AndroidBluetoothDevice)o).device);
		}
		return false;
	}

}
