package app.telephony;

import app.telephony.line.SimLine;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.jni.CcellPhone;

/**
 * Listens for local SIM Line state Changes and forwards their status changes to C Engine via JNI
 */
public class CellPhoneLineNotifier implements LineStateListener {

    /**
     * Returns the line manager's signal strength, or 0 while the service
     * instance is not yet available.
     */
    public static int getSignalStrength() {
        UniPhoneService service = UniPhoneService.getInstance();
        if (service != null) {
            return service.getLineManager().getSignalStrength();
        }

        return 0;
    }

    @Override
    public void onLineStateChanged(SimLine line, int state) {
        // State changes that arrive before the engine has started are dropped rather than queued.
        if (UniPhoneService.isEngineStarted()) {
            CcellPhone.onCellPhoneLineState(state);
        }
    }
}
