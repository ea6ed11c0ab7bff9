/*
 * Stand-in for the engine's missed-call counter: counts the incoming calls that ended unanswered
 * in ShadowCphone.
 */
package stubs;

import com.ixsarix.uniphone.jni.CcallInfoManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CcallInfoManager.class)
public class ShadowCcallInfoManager {

    @Implementation
    protected static int getNrOfMissedCalls() {
        return ShadowCphone.missedCalls;
    }

    @Implementation
    protected static void clearNrOfMissedCalls() {
        ShadowCphone.missedCalls = 0;
    }
}
