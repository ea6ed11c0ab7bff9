/*
 * Lists connected Bluetooth devices; close ends use of the manager.
 */
package app.bluetooth;

import java.util.List;

import bluetooth.BluetoothDeviceInfo;

public interface BluetoothDeviceManager {
  void close();

  List<BluetoothDeviceInfo> getConnectedDevices();
}
