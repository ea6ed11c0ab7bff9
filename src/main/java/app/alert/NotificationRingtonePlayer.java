/*
 * Plays a notification sound on a background thread and falls back to the system default
 * notification sound. play resolves the Ringtone into a field and starts a new thread. That
 * thread's runnable plays the sound and polls every 100 ms until it finishes or the thread held in
 * playbackThread is interrupted.
 */
package app.alert;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.ixsarix.uniphone.UniPhoneLog;

class NotificationRingtonePlayer {
    private final Context context;
    private Ringtone ringtone = null;
    private Thread playbackThread = null;
    private final Runnable playbackRunnable = new Runnable() {
        @Override
        public void run() {
            UniPhoneLog.d("NotificationPlayer", "Ringtone thread started");
            try {
                // Reads the thread from the field, so an interrupt set before the runnable begins
                // skips playback entirely.
                if ((playbackThread != null) && (!playbackThread.isInterrupted())) {
                    if (ringtone != null) {
                        ringtone.play();
                        while (ringtone.isPlaying()) {
                            if ((playbackThread != null) && (!playbackThread.isInterrupted())) {
                                Thread.sleep(100);
                            } else {
                                // Thrown so the catch below stops the ringtone; Thread.sleep also
                                // throws it when the thread is interrupted during the wait.
                                throw new InterruptedException();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                UniPhoneLog.d("NotificationPlayer", "Failed to play ringtone or thread interrupted");
                if (ringtone != null) {
                    ringtone.stop();
                }
            }
            UniPhoneLog.d("NotificationPlayer", "Ringtone thread stopped");
        }
    };

    NotificationRingtonePlayer(Context context) {
        this.context = context;
    }

    public void play(Uri uri) {
        UniPhoneLog.d("NotificationPlayer", "Ringtone player ::Start()");
        ringtone = RingtoneManager.getRingtone(this.context, uri);
        // The lookup runs even for an empty URI, whose result is then replaced by the default
        // notification sound.
        if ((ringtone == null) || (uri.compareTo(Uri.EMPTY) == 0)) {
            ringtone = RingtoneManager.getRingtone(this.context, Settings.System.DEFAULT_NOTIFICATION_URI);
        }
        //run on separate thread
        playbackThread = new Thread(playbackRunnable);
        playbackThread.start();
    }
}
