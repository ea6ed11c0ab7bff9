/*
 * Links activation validation to UniPhoneService: it reads and saves the validation code in the
 * service's preferences and reports success or failure through finishActivation. getImei always
 * returns an empty string. Each method does nothing, or returns an empty string, when no service
 * instance exists.
 */
package com.ixsarix.uniphone.jni;

import android.annotation.SuppressLint;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;

public class CrpnManager {
    private static final String LOG_TAG = "CrpnManager";
    public static final String VALIDATION_CODE_PREFERENCE_KEY = "validation_code_preference_key";

    @SuppressLint({"MissingPermission"})
    public static String getImei() {
        return "";
    }

    /**
     * Returns the saved code if it is non-empty; otherwise it asks the service for an activation
     * code. The requested code is not saved here, since saveValidationCode does that separately.
     */
    public static String getValidationCode() {
        String pValidationString = "";
        UniPhoneService pService = UniPhoneService.getInstance();
        if (pService != null) {
            pValidationString = pService.getPreferenceString(VALIDATION_CODE_PREFERENCE_KEY, "");
            if (pValidationString.length() == 0) {
                pValidationString = pService.requestActivationCode();
            }
        }
        return pValidationString;
    }

    public static void saveValidationCode(String validationCode) {
        UniPhoneService pService = UniPhoneService.getInstance();
        if (pService != null) {
            pService.putPreferenceString(VALIDATION_CODE_PREFERENCE_KEY, validationCode);
        }
    }

    public static void validationFailed() {
        UniPhoneLog.e(LOG_TAG, "Validation failed");
        UniPhoneService pService = UniPhoneService.getInstance();
        if (pService != null) {
            pService.finishActivation(false);
        }
    }

    public static void validationSucceeded() {
        UniPhoneService pService = UniPhoneService.getInstance();
        if (pService != null) {
            pService.finishActivation(true);
        }
    }
}
