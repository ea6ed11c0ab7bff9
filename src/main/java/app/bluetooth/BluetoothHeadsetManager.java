/*
 * Tracks connected headset devices through a Bluetooth profile proxy requested from the adapter
 * wrapper. The constructor asks for the proxy, which arrives later through onServiceConnected and
 * is cleared by onServiceDisconnected; getConnectedDevices wraps each device of the current proxy,
 * and close releases it.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import bluetooth.AndroidBluetoothDevice;
import bluetooth.BluetoothAdapterWrapper;
import bluetooth.BluetoothDeviceInfo;

public class BluetoothHeadsetManager implements BluetoothDeviceManager, BluetoothProfile.ServiceListener {
  private final BluetoothAdapterWrapper listener;
  /**
   * Null until the service connects and again after it disconnects; only proxies for profile 1 are
   * stored.
   */
  private BluetoothProfile profile;

  public BluetoothHeadsetManager(Context context, BluetoothAdapterWrapper adapter) {
    super();
    this.profile = null;
    this.listener = adapter;
    // Profile 1 is the headset profile
    if(this.listener != null) {
        this.listener.getProfileProxy(context, this, 1);
    }
  }

  @Override
  public void close() {
    // Nothing is released if the proxy never connected; the field keeps its value after closing.
    if((this.listener) != null && (this.profile) != null) {
        this.listener.closeProfileProxy(1, this.profile);
    }
  }

  @Override
  public List<BluetoothDeviceInfo> getConnectedDevices() {
    // Before the proxy connects this returns an empty list rather than null.
    List<BluetoothDeviceInfo> devices = new ArrayList<>();
    if(this.profile != null) {
        Iterator<BluetoothDevice> iterator = this.profile.getConnectedDevices().iterator();
        while((iterator.hasNext())) {
            devices.add(new AndroidBluetoothDevice(iterator.next()));
        }
    }

    return devices;
  }

  @Override
  public void onServiceConnected(int profileId, BluetoothProfile proxy) {
    if(profileId == 1) {
        this.profile = proxy;
    }
  }

  @Override
  public void onServiceDisconnected(int profileId) {
    if(profileId == 1) {
        this.profile = null;
    }
  }
}
