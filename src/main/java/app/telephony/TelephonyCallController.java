package app.telephony;

import android.os.Build;
import android.os.RemoteException;

import com.android.internal.telephony.ITelephony;
import com.ixsarix.uniphone.UniPhoneLog;

import telephony.TelephonyManagerWrapper;

import java.lang.reflect.Method;

class TelephonyCallController {
    private ITelephony telephony = null;

    TelephonyCallController(TelephonyManagerWrapper telephonyManager) {
        initTelephony(telephonyManager);
    }

    /**
     * Dynamically get access to private methods of the TelephonyManager class.
     */
    private void initTelephony(TelephonyManagerWrapper telephonyHelper) {
        // From API 26 on, getITelephony is not read, so telephony stays null and every call here
        // does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                Method getITelephonyMethod = telephonyHelper.getClass()
                        .getDeclaredMethod("getITelephony");
                try {
                    // The method is private and must be made accessible before it is invoked.
                    getITelephonyMethod.setAccessible(true);
                    // Any failure is only logged and leaves telephony null, so later calls are
                    // skipped without an error.
                    telephony = (ITelephony) getITelephonyMethod.invoke(telephonyHelper);
                } catch (Exception ex) {
                    // finding implementation failed
                    UniPhoneLog.w("Telephony", "Can't invoke getITelephony method for TelephonyManager: " + ex);
                }
            } catch (Exception ex) {
                // finding implementation failed
                UniPhoneLog.w("Telephony", "Can't get getITelephony method for TelephonyManager: " + ex);
            }
        }
    }

    public void answerCall() {
        if (telephony != null) {
            try {
                UniPhoneLog.d("Telephony", "answerCall");
                // Hidden API, absent from the public stubs: reached by reflection.
                telephony.getClass().getMethod("answerRingingCall").invoke(telephony);
            } catch (Exception e) {
                UniPhoneLog.e("Telephony", "Call to m_ITelephony.answerRingingCall failed:" + e);
            }
        }
    }

    public void endCall() {
        if (telephony != null) {
            try {
                UniPhoneLog.d("Telephony", "endCall");
                // Hidden API, absent from the public stubs: reached by reflection.
                telephony.getClass().getMethod("endCall").invoke(telephony);
            } catch (Exception e) {
                UniPhoneLog.e("Telephony", "Call to ITelephony.endCall failed:" + e);
            }
        }
    }

    void cancelMissedCalls() {
        if (telephony != null) {
            try {
                // This catches every exception, not just RemoteException, so a failure here never
                // reaches the caller.
                // Hidden API, absent from the public stubs: reached by reflection.
                telephony.getClass().getMethod("cancelMissedCallsNotification").invoke(telephony);
            } catch (Exception e) {
                UniPhoneLog.e("Telephony", "Call to m_ITelephony.cancelMissedCallsNotification failed:" + e);
            }
        }
    }
}
