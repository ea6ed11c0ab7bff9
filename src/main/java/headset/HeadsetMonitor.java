package headset;

import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;

/**
 * Holds a media session so that headset buttons reach the service while a call is dialling or
 * ringing. refreshState makes the session active (the system sends media buttons to the active
 * session); resetState gives the buttons back when the calls are over.
 */
public class HeadsetMonitor {

    private static final String TAG = "HeadsetMonitor";

    private final MediaSession session;

    /**
     * @throws InstantiationException when media sessions are not available (before API 21) or
     * the session cannot be created.
     */
    public HeadsetMonitor(@NonNull final UniPhoneService service) throws InstantiationException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw new InstantiationException("Media sessions need API 21");
        }
        try {
            session = new MediaSession(service, TAG);
        } catch (RuntimeException e) {
            throw new InstantiationException(e.getMessage());
        }
        session.setCallback(new MediaSession.Callback() {
            @Override
            public boolean onMediaButtonEvent(@NonNull Intent mediaButtonIntent) {
                KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                return event != null && service.handleKeyEvent(event);
            }
        });
        session.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);
        session.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY_PAUSE)
                .setState(PlaybackState.STATE_PLAYING, 0, 1.0f)
                .build());
    }

    /**
     * Takes the media buttons for the call.
     */
    public void refreshState() {
        UniPhoneLog.d(TAG, "refreshState");
        session.setActive(true);
    }

    /**
     * Releases the media buttons.
     */
    public void resetState() {
        UniPhoneLog.d(TAG, "resetState");
        session.setActive(false);
    }
}
