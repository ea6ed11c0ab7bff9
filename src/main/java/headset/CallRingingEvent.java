package headset;

import android.view.KeyEvent;

import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.wrappers.CcallId;

import input.KeyEventHandler;

/**
 * While a call rings, the headset call button answers it.
 */
public class CallRingingEvent implements KeyEventHandler {

    private final CcallId callId;

    public CallRingingEvent(CcallId callId) {
        this.callId = callId;
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        if (HeadsetKeys.isCallButtonClick(event)) {
            // Every headset answer passes a fresh CcallId and false. Both press and release are
            // consumed by the return below.
            Cphone.answerCall2(callId, new CcallId(), false);
        }
        return HeadsetKeys.isCallButton(event);
    }
}
