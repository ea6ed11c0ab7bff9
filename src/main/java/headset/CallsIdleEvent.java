package headset;

import android.view.KeyEvent;

import input.KeyEventHandler;

/**
 * With no call, headset keys are left to other apps.
 */
public class CallsIdleEvent implements KeyEventHandler {

    public CallsIdleEvent() {
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // This never consumes, so MediaButtonReceiver lets the broadcast continue to other
        // receivers.
        return false;
    }
}
