package headset;

import android.view.KeyEvent;

/**
 * The keys a headset uses to answer and end calls.
 */
final class HeadsetKeys {

    private HeadsetKeys() {
    }

    /**
     * True for the release of a headset hook or play/pause key; the press is ignored so one click
     * acts once.
     */
    static boolean isCallButtonClick(KeyEvent event) {
        // A null event, or any action other than ACTION_UP, never counts as a click.
        if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for both the press and the release of a call key, so the whole click is consumed.
     */
    static boolean isCallButton(KeyEvent event) {
        // Unlike isCallButtonClick this ignores the action, so handlers returning it consume the
        // press along with the release.
        return event != null && (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
                || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }
}
