package headset;

import android.view.KeyEvent;

import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.wrappers.CcallId;

import input.KeyEventHandler;

/**
 * While a call is active, the headset call button ends it.
 */
public class CallActiveEvent implements KeyEventHandler {

    private final CcallId callId;

    public CallActiveEvent(CcallId callId) {
        this.callId = callId;
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        if (HeadsetKeys.isCallButtonClick(event)) {
            Cphone.endCall(callId);
        }
        // Both press and release are consumed, so no other app sees half the click, but only the
        // release ends the call.
        return HeadsetKeys.isCallButton(event);
    }
}
