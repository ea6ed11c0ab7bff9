package input;

import android.view.KeyEvent;

/**
 * Handles headset and media keys for the current call state. UniPhoneService hands each key event
 * to the handler that CallQueue set for the state.
 */
public interface KeyEventHandler {

    /**
     * @return true when the event was consumed.
     */
    boolean onKeyEvent(KeyEvent event);
}
