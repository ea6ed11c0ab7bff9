package headset;

import android.view.KeyEvent;

import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.wrappers.CcallId;

import input.KeyEventHandler;

/**
 * While an outgoing call is dialling or alerting, the headset call button cancels it.
 */
public class CallDialingEvent implements KeyEventHandler {

    private final CcallId callId;

    public CallDialingEvent(CcallId callId) {
        this.callId = callId;
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        if (HeadsetKeys.isCallButtonClick(event)) {
            // Cancelling uses the same endCall as an active call, and only the release acts, so
            // one click cancels once.
            Cphone.endCall(callId);
        }
        return HeadsetKeys.isCallButton(event);
    }
}
