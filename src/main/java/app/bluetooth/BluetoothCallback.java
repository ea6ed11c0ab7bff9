/*
 * Receives Bluetooth adapter, headset connection and SCO audio state changes as integer codes.
 */
package app.bluetooth;

public interface BluetoothCallback {
  void onAdapterStateChanged(int state);

  void onConnectionStateChanged(int state);

  void onScoAudioStateChanged(int state);
}
