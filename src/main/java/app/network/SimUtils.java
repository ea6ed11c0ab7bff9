/*
 * Builds SimSubscription entries for the device's SIMs. On Android 5.1 and later it reads the
 * active subscriptions from SubscriptionManager, filters them by SIM ready state and by MCC and
 * MNC, picks a display name, and packs MCC and MNC into one number. On older versions it makes at
 * most one entry from TelephonyManager, reading the operator numeric and default slot by
 * reflection and falling back to 0. A SecurityException ends the scan and returns the entries
 * collected so far. Airplane mode is read from the global settings.
 */
package app.network;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import app.telephony.SimOperatorUtils;
import app.telephony.TelephonyApi;

import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.sim.SimSubscription;
import telephony.PhoneManagerProvider;

@SuppressLint("HardwareIds")
public class SimUtils {
    /**
     * Returns the active SIMs whose MCC and MNC match the filter (0 matches any;
     * altMnc is a second accepted MNC). Unless ignoreSimState is set, only SIMs
     * in the ready state are returned.
     */
    public static List<SimSubscription> getSubscriptions(Context context, int filterMcc, int filterMnc, int filterAltMnc, boolean ignoreSimState) {
        List<SimSubscription> subs = new ArrayList<SimSubscription>();

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager mgr = (SubscriptionManager) context
                        .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                if (mgr != null) {
                    List<SubscriptionInfo> list = mgr.getActiveSubscriptionInfoList();
                    if (list != null) {
                        // Built once per call and used for the per-slot SIM state checks.
                        TelephonyApi telephonyApi = SimOperatorUtils.create(context,null, PhoneManagerProvider.create(context));
                        for (SubscriptionInfo subscriptionInfo : list) {
                            int mcc = getMcc(subscriptionInfo);
                            int mnc = getMnc(subscriptionInfo);

                            UniPhoneLog.d(SimUtils.class.getSimpleName(),"Subscription: " +subscriptionInfo  + " MCC: " + mcc + "MNC: " + mnc);

                            // && binds tighter than ||, so a filterMcc of 0 accepts any MNC even
                            // when filterMnc is set. For example, filter 100 with MNC 20 and
                            // alternate 30 accepts 100/20 and 100/30 but rejects 100/40.
                            if((ignoreSimState || telephonyApi.getSimState(subscriptionInfo.getSimSlotIndex()) == TelephonyManager.SIM_STATE_READY)
                                    && (filterMcc == 0 || mcc == filterMcc && (filterMnc == 0 || mnc == filterMnc || mnc == filterAltMnc))){
                                // Falls back to the phone number when the display name is null or
                                // empty, then to the default title string.
                                CharSequence displayName = subscriptionInfo.getDisplayName();
                                if (displayName == null || displayName.length() == 0) {
                                    displayName = subscriptionInfo.getNumber();
                                    if (displayName == null || displayName.length() == 0) {
                                        displayName = context.getString(StringResourceIds.wizard_default_sim_title);
                                    }
                                }
                                subs.add(new SimSubscription(
                                        context,
                                        subscriptionInfo,
                                        displayName.toString(),
                                        getMccMnc(mcc, mnc)));
                            }
                        }
                    }
                }
            } else {
                // This path ignores filterMcc, filterMnc, filterAltMnc and ignoreSimState, and it
                // adds an entry only when the SIM is ready.
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    String line1Number = tm.getLine1Number();
                    String phoneNumber = line1Number == null ? "" : line1Number;
                    int operatorNumeric;
                    try {
                        // This is looked up by reflection with no parameters and invoked with
                        // no arguments. Any failure, including parse errors, leaves
                        // operatorNumeric at 0.
                        Method method = tm.getClass().getMethod("getSimOperatorNumeric");
                        operatorNumeric = Integer.parseInt((String) method.invoke(tm));
                    } catch (Exception e) {
                        UniPhoneLog.e(SimUtils.class.getSimpleName(), e.getMessage());
                        operatorNumeric = 0;
                    }
                    int slotId = getDefaultSim(tm);
                    if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                        subs.add(new SimSubscription(0,
                                phoneNumber,
                                tm.getNetworkOperator(),
                                operatorNumeric,
                                null, slotId));
                    }
                }
            }
        } catch (SecurityException e) {
            // Reached when the caller lacks the phone permission. The list built so far is still
            // returned.
            UniPhoneLog.e(SimUtils.class.getSimpleName(), e.getMessage());
        }

        return subs;
    }

    /**
     * Reads the default SIM slot through a method looked up by reflection. Any failure, including
     * the method being absent, gives slot 0.
     */
    private static int getDefaultSim(TelephonyManager tm) {
        try {
            Method method = tm.getClass().getMethod("getDefaultSim");
            return (int) method.invoke(tm);
        } catch (Exception e) {
            UniPhoneLog.e(SimUtils.class.getSimpleName(), e.getMessage());
            return 0;
        }
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private static int getMcc(SubscriptionInfo subscriptionInfo){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            return subscriptionInfo.getMcc();
        }
        else{
            String mccString = subscriptionInfo.getMccString();
            if(mccString == null){
                return 0;
            }
            else{
                return Integer.parseInt(mccString);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private static int getMnc(SubscriptionInfo subscriptionInfo){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            return subscriptionInfo.getMnc();
        }
        else{
            String mncString = subscriptionInfo.getMncString();
            if(mncString == null){
                return 0;
            }
            else{
                return Integer.parseInt(mncString);
            }
        }
    }

    // Joins MCC and MNC into one number, leaving three digits for a three-digit MNC
    private static int getMccMnc(int mcc, int mnc) {
        // For example, MCC 100 with MNC 20 gives 10020, and with MNC 120 it gives 100120.
        return (mnc >= 100 ? mcc * 1000 : mcc * 100) + mnc;
    }

    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting reads as 0, meaning off, and any nonzero value counts as on.
        int flightMode = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        return (flightMode != 0);
    }
}
