/*
 * Forwards three system Bluetooth and SCO audio broadcasts to registered BluetoothCallback
 * listeners. addListener registers the receiver with a filter for those actions when the list is
 * empty, and removeListener unregisters it once the last listener is gone. onReceive reads the
 * state extra on the delivering thread, then starts one new thread per broadcast that walks the
 * listener list and calls the matching callback method.
 */
package app.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothEventReceiver extends BroadcastReceiver {
  /**
   * Copy-on-write, so notifier threads can iterate while listeners are added or removed; each
   * iterator sees a snapshot of the list.
   */
  private final List<BluetoothCallback> listeners = new CopyOnWriteArrayList<>();
  private boolean receiverRegistered = false;

  public void addListener(Context context, BluetoothCallback callback) {
    // Registration happens before the add, whenever the list goes from empty to non-empty,
    // including after every listener was removed.
    if(this.listeners.size() == 0) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
        context.registerReceiver(this, filter);
        this.receiverRegistered = true;
    }

    // Duplicates are ignored, so a callback is notified once per event however often it is added.
    if(!this.listeners.contains(callback)) {
        this.listeners.add(callback);
    }
  }

  public void removeListener(Context context, BluetoothCallback callback) {
    // Removing an unknown callback does nothing and leaves registration as it is.
    if(!this.listeners.contains(callback)) {
        return;
    }

    this.listeners.remove(callback);
    if(this.listeners.size() == 0 && this.receiverRegistered) {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered
        // with this context; that case is swallowed.
        try {
            context.unregisterReceiver(this);
        }
        catch(IllegalArgumentException e) {
        }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if(intent == null) {
        return;
    }

    String action = intent.getAction();
    if(action == null) {
        return;
    }

    // Listeners are notified on a separate thread
    switch(action) {
        case "android.media.ACTION_SCO_AUDIO_STATE_UPDATED": {
            // The extra is read here, before the thread starts, and captured as an effectively
            // final local for the Runnable.
            int scoState = intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", 0);
            // A fresh thread per broadcast means notifications for successive events may reach
            // listeners out of broadcast order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Iterator<BluetoothCallback> iterator = BluetoothEventReceiver.this.listeners.iterator();
                    while((iterator.hasNext())) {
                        iterator.next().onScoAudioStateChanged(scoState);
                    }
                }
            }).start();
            break;
        }
        case "android.bluetooth.adapter.action.STATE_CHANGED": {
            int adapterState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 10);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Iterator<BluetoothCallback> iterator = BluetoothEventReceiver.this.listeners.iterator();
                    while((iterator.hasNext())) {
                        iterator.next().onAdapterStateChanged(adapterState);
                    }
                }
            }).start();
            break;
        }
        case "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED": {
            int connectionState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Iterator<BluetoothCallback> iterator = BluetoothEventReceiver.this.listeners.iterator();
                    while((iterator.hasNext())) {
                        iterator.next().onConnectionStateChanged(connectionState);
                    }
                }
            }).start();
            break;
        }
        // Actions outside the three filtered ones are ignored.
        default:
            return;
    }
  }
}
