/*
 * Listens to the platform call state and call forwarding indicator through the
 * TelephonyManagerWrapper and reports each change to the native engine through
 * CcellPhone.onCellPhoneCallState. startListening subscribes only when PermissionHelper reports
 * the permissions for code 1009 granted, otherwise it logs and stays idle; stopListening
 * unsubscribes with LISTEN_NONE.
 */
package app.telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.permission.PermissionHelper;
import telephony.TelephonyManagerWrapper;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.jni.CcellPhone;

/**
 * Simple listener for PhoneState to know if CS call is currently running
 */
class PhoneCallListener extends PhoneStateListener {
    private static final String TAG = "PhoneCallListener";
    private final Context context;
    private final TelephonyManagerWrapper telephonyManager;

    PhoneCallListener(Context context, TelephonyManagerWrapper telephonyManager) {
        this.context = context;
        this.telephonyManager = telephonyManager;
    }

    public void stopListening() {
        telephonyManager.listen(this, LISTEN_NONE);
    }

    public void startListening() {
        if (PermissionHelper.arePermissionsGranted(context, 1009)) {
            telephonyManager.listen(this, LISTEN_CALL_FORWARDING_INDICATOR | LISTEN_CALL_STATE);
        } else {
            UniPhoneLog.e(TAG, "Missing access READ_PHONE_STATE, skipping CS Call status status");
        }
    }

    @Override
    public void onCallForwardingIndicatorChanged(boolean cfi) {
        super.onCallForwardingIndicatorChanged(cfi);
        UniPhoneLog.d(TAG, "onCallForwardingIndicatorChanged " + cfi);
        // Only a raised indicator is reported, as code 6 with an empty number; a cleared indicator
        // sends nothing.
        if (cfi) {
            CcellPhone.onCellPhoneCallState(6, "");
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        int log;
        // Ringing, off-hook and idle map to codes 8, 1 and 7, each sent with the incoming number;
        // any other state returns before the engine call.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                UniPhoneLog.d(TAG, "CALL_STATE_RINGING " + incomingNumber);
                log = 8;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                UniPhoneLog.d(TAG, "CALL_STATE_OFFHOOK " + incomingNumber);
                log = 1;
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                UniPhoneLog.d(TAG, "CALL_STATE_IDLE " + incomingNumber);
                log = 7;
                break;
            default:
                return;
        }
        CcellPhone.onCellPhoneCallState(log, incomingNumber);
    }
}
