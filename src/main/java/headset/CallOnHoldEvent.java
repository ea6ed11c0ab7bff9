package headset;

import android.view.KeyEvent;

import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.wrappers.CcallId;

import input.KeyEventHandler;

/**
 * While the call is on hold, the headset call button resumes it.
 */
public class CallOnHoldEvent implements KeyEventHandler {

    private final CcallId callId;

    public CallOnHoldEvent(CcallId callId) {
        this.callId = callId;
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        if (HeadsetKeys.isCallButtonClick(event)) {
            // Only the release resumes. The press is still consumed below, so no other app
            // receives half the click.
            Cphone.resumeCall(callId);
        }
        return HeadsetKeys.isCallButton(event);
    }
}
