package app.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards the Bluetooth SCO audio state broadcast of AudioManager to its listeners. The receiver
 * is registered when the first listener is added and unregistered when the last one goes.
 */
public class AudioStateReceiver extends BroadcastReceiver {

    private final List<AudioStateListener> listeners = new ArrayList<>();

    public void register(Context context, AudioStateListener listener) {
        // Checked before the add, so the receiver is registered only when the first listener
        // arrives.
        if (listeners.isEmpty()) {
            context.registerReceiver(this, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
        }
        // A listener added twice is kept once, so one unregister removes it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(Context context, AudioStateListener listener) {
        // Unregisters only when the last listener actually leaves. Use the same Context as in
        // register.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                // Not registered
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())) {
            // A missing extra is reported as SCO_AUDIO_STATE_ERROR.
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
            // Iterates over a copy so a listener may unregister during the callback without a
            // ConcurrentModificationException.
            for (AudioStateListener listener : new ArrayList<>(listeners)) {
                listener.onScoAudioStateUpdated(state);
            }
        }
    }
}
