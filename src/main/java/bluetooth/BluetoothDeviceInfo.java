/*
 * Minimal view of a Bluetooth device, exposing only its name.
 */
package bluetooth;

public interface BluetoothDeviceInfo {

	String getName();

}
