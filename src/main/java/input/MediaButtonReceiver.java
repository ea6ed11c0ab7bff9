package input;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.ixsarix.uniphone.UniPhoneService;

/**
 * Receives MEDIA_BUTTON broadcasts (headset hook and media keys) and passes the key event to the
 * running service; a consumed event stops the broadcast from reaching other receivers.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        UniPhoneService service = UniPhoneService.getInstance();
        // With no running service, the event is left to other receivers.
        if (event != null && service != null && service.handleKeyEvent(event)) {
            // abortBroadcast only has an effect on ordered broadcasts, so it is called only for
            // those.
            if (isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }
}
