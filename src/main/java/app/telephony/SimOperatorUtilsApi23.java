/*
 * Marshmallow-and-later variant of SimOperatorUtils that clears the missed-call notification
 * through the system TelecomManager, and falls back to the parent's call controller when that
 * service is unavailable.
 */
package app.telephony;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telecom.TelecomManager;

import telephony.TelephonyManagerWrapper;
import app.settings.SimController;

import com.ixsarix.uniphone.UniPhoneLog;

class SimOperatorUtilsApi23 extends SimOperatorUtils {
    private final TelecomManager telecomManager;

    @SuppressLint("MissingPermission")
    SimOperatorUtilsApi23(Context context, SimController accountController, TelephonyManagerWrapper simInfo) {
        super(context, accountController, simInfo);

        // Null if the service is unavailable; cancelMissedCallsNotification checks for this.
        telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void cancelMissedCallsNotification() {
        try {
            if (telecomManager != null) {
                telecomManager.cancelMissedCallsNotification();
            } else {
                super.cancelMissedCallsNotification();
            }
        } catch (SecurityException secEx) {
            // A SecurityException from either path is logged as a warning and not rethrown.
            UniPhoneLog.w("TelephonyManager_API23", secEx.getMessage());
        }
    }
}
