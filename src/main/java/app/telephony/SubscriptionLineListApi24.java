/*
 * Same subscription-based list, used from Android N on, differing only in how the default
 * subscription id is obtained.
 */
package app.telephony;

import android.content.Context;

import app.settings.SimController;
import com.ixsarix.uniphone.UniPhoneLog;

class SubscriptionLineListApi24 extends SubscriptionLineList {

    SubscriptionLineListApi24(Context context, TelephonyApi telephonyApi, SimController service) {
        super(context, telephonyApi, service);
    }

    @Override
    public int getDefaultSubId() {
        if (subscriptionManager != null) {
            try {
                // Reflective call to getDefaultSubscriptionId; on any failure it falls back to the
                // getDefaultSubId lookup and, if that also fails, to 0.
                return (Integer) subscriptionManager.getClass().getMethod("getDefaultSubscriptionId").invoke(subscriptionManager);
            } catch (Exception e) {
                UniPhoneLog.e("SubscriptionManager_API24", e.getMessage());
            }
        }

        return super.getDefaultSubId();
    }
}
