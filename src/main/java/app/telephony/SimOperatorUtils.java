/*
 * Implements TelephonyApi by answering SIM, operator and number queries from the
 * TelephonyManagerWrapper `simInfo`, and line, signal and subscription queries from a SimLineList
 * built in the constructor with this object as its TelephonyApi. Whenever `simInfo` is null, the
 * direct queries return fixed defaults such as "", false, SIM_STATE_UNKNOWN or CALL_STATE_IDLE.
 * Call control needs setCallListener to run first: it creates the TelephonyCallController,
 * attaches the line list to the settings singleton, and starts a PhoneCallListener when there is
 * more than one line. resetLines undoes the attach and stops that listener. The static create
 * picks the API 23 subclass on Marshmallow and later.
 */
package app.telephony;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.platform.DeviceChecks;
import app.telephony.line.SimLine;
import app.network.ConnectionMonitor;
import telephony.TelephonyManagerWrapper;
import app.settings.SettingsStore;
import app.settings.SimController;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;

import java.util.List;

public class SimOperatorUtils implements TelephonyApi {
    final Context context;
    private final SimLineList telephonyHelper;
    /**
     * May be null. Every direct use checks it first, so callers get defaults instead of an
     * exception.
     */
    private final TelephonyManagerWrapper simInfo;
    /**
     * Created only in setCallListener, and only when more than one line exists. While it is null,
     * setAirplaneMode and resetLines skip it.
     */
    private PhoneCallListener dualSimHelper = null;
    /**
     * Stays null until setCallListener runs with a non-null wrapper. Until then refreshLines,
     * endCall and cancelMissedCallsNotification do nothing.
     */
    private TelephonyCallController callController = null;

    SimOperatorUtils(Context context, SimController accountController, TelephonyManagerWrapper simInfo) {
        this.context = context;
        this.simInfo = simInfo;

        // `this` is handed over while construction is still running. In the API 23 subclass,
        // `telecomManager` has not been assigned yet at this point.
        telephonyHelper = SimLineList.create(context, this, accountController);
    }

    public static TelephonyApi create(Context context, SimController accountController, TelephonyManagerWrapper simInfo) {
        // Marshmallow and later get the subclass that clears missed-call notifications through
        // TelecomManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new SimOperatorUtilsApi23(context, accountController, simInfo);
        }
        else {
            return new SimOperatorUtils(context, accountController, simInfo);
        }
    }

    /**
     * Loads the lines once. Loading sets the calls-blocked flag of every account routed to a SIM
     * from the SIMs present now, so the SIM-lock state the SimController keeps is current
     * afterwards. No listener stays registered.
     */
    public static void updateSimState(Context context, SimController accountController, TelephonyManagerWrapper simInfo) {
        // The returned object is dropped because only the side effects of construction matter. The
        // API-level choice in create still applies.
        create(context, accountController, simInfo);
    }

    /*
     * Abstract Telephony Manager interface
     */
    @Override
    public List<SimLine> getLines(Context context) {
        return telephonyHelper.getLinesOrDefault(context);
    }

    @Override
    public int getSignalStrength() {
        return telephonyHelper.getSignalStrength();
    }

    @SuppressLint("HardwareIds")
    @Override
    public String getSimOperator(int slotId) {
        // Returns the wrapper's device id for the slot. A null from the wrapper is passed through
        // unchanged; only a missing wrapper gives "".
        if (simInfo != null)
            return simInfo.getDeviceId(slotId);
        return "";
    }

    @SuppressLint("HardwareIds")
    @Override
    public String getPhoneNumber() {
        if (simInfo != null)
            return simInfo.getLine1Number();
        return "";
    }

    @SuppressLint("MissingPermission")
    @Override
    public String getVoicemailNumber() {
        String number = null;
        if (simInfo != null) {
            try {
                // If READ_PHONE_STATE is missing, a SecurityException is logged and `number` stays
                // null, so the caller gets "".
                number = simInfo.getVoiceMailNumber();
            } catch (SecurityException secEx) {
                UniPhoneLog.e("TelephonyManager", secEx.getMessage());
            }
        }
        return number != null ? number : "";
    }

    @Override
    public int getNetworkType() {
        // The value is the line list's default subscription id.
        return telephonyHelper.getDefaultSubId();
    }

    @Override
    public boolean isRoaming() {
        boolean isRoaming = false;
        if (simInfo != null) {
            int simState = simInfo.getSimState();
            UniPhoneLog.d("TelephonyManager", "SimState: " + simState);
            // True exactly when the wrapper reports SIM_STATE_READY. Every other state, and a
            // missing wrapper, give false.
            isRoaming = simState == TelephonyManager.SIM_STATE_READY;
        }
        return isRoaming;
    }

    @SuppressLint("MissingPermission")
    @Override
    public int onLinesUpdated() {
        // Counts SIMs in the ready state. For example, on Lollipop MR1 or later with two slots
        // reporting READY and ABSENT, the count is 1. Before MR1 with telephony, the result is
        // isRoaming as 1 or 0. A SecurityException partway through returns the count reached so
        // far.
        int counter = 0;
        try {
            int count = getSimCount();
            if (FeatureManager.isLollipopMr1OrLater()) {
                for (int i = 0; i < count; ++i) {
                    int state = getSimState(i);
                    counter += (state == TelephonyManager.SIM_STATE_READY) ? 1 : 0;
                }
            } else if (count == 1) {
                // Pre Lolli Counter implementation. Use a Sim Count of 1 and isRoaming();
                counter = (isRoaming()) ? 1 : 0;
            }
        } catch (SecurityException secEx) {
            UniPhoneLog.e("TelephonyManager", secEx.getMessage());
        }
        return counter;
    }

    @Override
    public boolean onSimChanged() {
        return telephonyHelper.isSimReady();
    }

    @Override
    public void setAirplaneMode(boolean airplaneModeOn) {
        // True starts the listener and false stops it. Nothing happens before setCallListener has
        // created it for a multi-line device.
        if (dualSimHelper != null) {
            if (airplaneModeOn) {
                dualSimHelper.startListening();
            } else {
                dualSimHelper.stopListening();
            }
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public String getOperatorName() {
        String operatorName = "";
        if (simInfo != null) {
            try {
                // A SecurityException is swallowed without logging, so the result stays "".
                operatorName = simInfo.getNetworkOperatorName();
            } catch (SecurityException secEx) {
            }
        }
        return operatorName;
    }

    @SuppressLint("MissingPermission")
    private int getSimCount() {
        // Before Lollipop MR1, or with no wrapper, the count is 1 if the device has telephony and
        // 0 otherwise. With no wrapper, getSimState then yields SIM_STATE_UNKNOWN, so
        // onLinesUpdated still counts 0.
        if (simInfo != null && FeatureManager.isLollipopMr1OrLater()) {
            return simInfo.getPhoneCount();
        }
        else if (DeviceChecks.hasTelephony(context)) {
            return 1;
        }
        else {
            return 0;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public int getSimState(int slotId) {
        // SIM_STATE_UNKNOWN never equals SIM_STATE_READY, so a missing wrapper adds nothing to the
        // ready count.
        return simInfo != null ? simInfo.getSimStateForSlot(slotId) : TelephonyManager.SIM_STATE_UNKNOWN;
    }

    @SuppressLint("MissingPermission")
    @Override
    public int getCallState() {
        return simInfo != null ? simInfo.getCallState() : TelephonyManager.CALL_STATE_IDLE;
    }

    @Override
    public boolean isSimLocked() {
        return simInfo != null ? simInfo.isSimLocked() : false;
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean isSimPresent() {
        // Presence is answered from the line list's registration state, not from the wrapper.
        return telephonyHelper.isRegistered();
    }

    @SuppressLint("MissingPermission")
    @Override
    public String getLineDisplayName(int lineId) {
        if (simInfo != null) {
            // If lollipop or later, return the display name of the slot.
            if (FeatureManager.isLollipopMr1OrLater()) {
                // On MR1 and later, lineId is used as a slot index. Earlier, only a lineId equal
                // to PHONE_TYPE_GSM returns the SIM operator name; any other value gives "".
                return simInfo.getNetworkOperatorNameForSlot(lineId);
            } else if (lineId == TelephonyManager.PHONE_TYPE_GSM) {
                return simInfo.getSimOperatorName();
            }
        }
        return "";
    }

    @Override
    public int reloadLines() {
        // Returns the line list's subscription count.
        return telephonyHelper.getSubscriptionCount();
    }

    @SuppressLint("MissingPermission")
    @Override
    public String getNetworkName() {
        String operatorName = null;
        if (simInfo != null) {
            // With a SIM card, the SIM operator name is used; otherwise the name of the registered
            // network is used. Only null, including a missing wrapper, falls back to the localized
            // unknown-operator string; an empty name is returned as is.
            if (simInfo.hasSimCard()) {
                operatorName = simInfo.getSimOperatorName();
            } else {
                operatorName = simInfo.getNetworkOperatorName();
            }
        }
        if (operatorName == null) {
            operatorName = context.getResources().getString(StringResourceIds.uniphone_service_cell_operator_unknown);
        }
        UniPhoneLog.d("TelephonyManager", "getCurrentOperator: " + operatorName);
        return operatorName;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    @Override
    public String getDefaultLineName() {
        String operatorName = "";
        if (simInfo != null) {
            // Returns the wrapper's subscriber id, with null mapped to "".
            operatorName = simInfo.getSubscriberId();
        }
        return operatorName != null ? operatorName : "";
    }

    @Override
    public void clearNotifications() {
        // Delegates to the line list's reloadLines.
        telephonyHelper.reloadLines();
    }

    @Override
    public void refreshLines() {
        // Answers the ringing call through the call controller, as the log tag says.
        UniPhoneLog.d("TelephonyManager", "answerCall");
        if (callController != null) {
            callController.answerCall();
        }
    }

    public void resetLines() {
        // Only stops the listener and does not clear it, so a later setCallListener reuses the
        // same PhoneCallListener.
        telephonyHelper.detach();

        if (dualSimHelper != null) {
            dualSimHelper.stopListening();
        }
    }

    @Override
    public void acceptCall() {
        // Tears down through resetLines: the line list is detached and the dual-SIM listener is
        // stopped.
        resetLines();
    }

    @Override
    public void endCall() {
        UniPhoneLog.d("TelephonyManager", "endCall");
        if (callController != null) {
            callController.endCall();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void cancelMissedCallsNotification() {
        if (callController != null) {
            callController.cancelMissedCalls();
        }
    }

    @Override
    public void setCallListener(ConnectionMonitor connectionMonitor) {
        if (simInfo != null) {
            // Each call replaces any previous controller.
            callController = new TelephonyCallController(simInfo);

            // Create dual/single sim card event listeners.
            SimController settings = SettingsStore.getInstance();
            // Attaches the settings singleton, not the SimController passed to the constructor.
            telephonyHelper.attach(settings);

            // With one line, a listener left over from an earlier call is neither started nor
            // stopped.
            if (telephonyHelper.getLinesOrDefault(context).size() > 1) {
                if (dualSimHelper == null)
                    dualSimHelper = new PhoneCallListener(context, simInfo);
                dualSimHelper.startListening();
            }
        }
    }
}
