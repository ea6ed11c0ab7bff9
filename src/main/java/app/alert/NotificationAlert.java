/*
 * Sounds or vibrates once for a notification according to the call mode reported by
 * AudioController: 0 stays silent, 1 vibrates once, and 2 plays the system default notification
 * sound through NotificationRingtonePlayer.
 */
package app.alert;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.ixsarix.uniphone.UniPhoneLog;

import app.codec.AudioController;

public class NotificationAlert {

    private final AudioController audioController;
    private final NotificationRingtonePlayer ringtonePlayer;
    private final VibrationController vibrationController;

    public NotificationAlert(Context context, AudioController controller) {
        this.audioController = controller;
        this.ringtonePlayer = new NotificationRingtonePlayer(context);
        this.vibrationController = new VibrationController(context);
    }

    private void playDefaultNotification() {
        // The default notification sound is looked up on every alert, so a change in system
        // settings applies to the next one.
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ringtonePlayer.play(alert);
    }

    private void vibrateOnly() {
        vibrationController.vibrateOnce();
    }

    public void alert() {
        // On Android 8.0 (API 26) and later alert() does nothing at all; only older versions reach
        // the switch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            int audioProfile = this.audioController.getCallMode();
            switch (audioProfile) {
                // Any mode other than 0, 1 or 2 also produces no alert.
                case 0:
                    UniPhoneLog.d("NotificationAlert", "Audio profile is silent");
                    break;
                case 1:
                    UniPhoneLog.d("NotificationAlert", "Audio profile is Vibrate only");
                    vibrateOnly();
                    break;
                case 2:
                    UniPhoneLog.d("NotificationAlert", "Audio profile is Normal");
                    playDefaultNotification();
                    break;
            }
        }
    }
}
