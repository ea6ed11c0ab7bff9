package app.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives ACTION_HEADSET_PLUG and reports the plugged state (extra "state": 1 plugged, 0
 * unplugged) to its listener.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    private final HeadsetStateListener listener;

    public HeadsetPlugReceiver(HeadsetStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // A missing extra reads as 0, so any value other than 1 counts as unplugged.
            listener.setHeadsetConnected(intent.getIntExtra("state", 0) == 1);
        }
    }
}
