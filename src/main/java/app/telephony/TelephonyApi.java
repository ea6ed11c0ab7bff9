package app.telephony;

import android.content.Context;

import app.network.ConnectionMonitor;
import app.telephony.line.SimLine;

import java.util.List;

/**
 * Access to the device telephony state used by the line lists and call handling.
 */
public interface TelephonyApi {

    /**
     * @return List of SIM cards currently present on local device
     */
    List<SimLine> getLines(Context context);

    /**
     * @return Human readable name of a SIM line by index
     */
    String getLineDisplayName(int index);

    String getOperatorName();

    /**
     * @param index if newer SIM cards were inserted to a device index can be higher than the number of SIMs
     * @return SimOperator from TelephonyManager for given DeviceSimIndex
     */
    String getSimOperator(int index);


    String getNetworkName();

    void setAirplaneMode(boolean enable);

    /**
     * Notifies the System Notification manager to cancel the Missed Call Notification
     */
    void cancelMissedCallsNotification();

    void endCall();

    /**
     * @return Signal level in the 0..100 range, 0 when nothing is monitored
     */
    int getSignalStrength();

    /**
     * Returns one of the TelephonyManager call state constants.
     */
    int getCallState();

    boolean isSimPresent();

    /**
     * {@link TelephonyManager#getSimState()}
     * {@link TelephonyManager#SIM_STATE_ABSENT}
     * {@link TelephonyManager#SIM_STATE_UNKNOWN}
     * {@link TelephonyManager#SIM_STATE_NETWORK_LOCKED}
     * {@link TelephonyManager#SIM_STATE_PIN_REQUIRED}
     * {@link TelephonyManager#SIM_STATE_PUK_REQUIRED}
     * {@link TelephonyManager#SIM_STATE_READY}
     */
    int getSimState(int simIndex);

    /**
     * @return Cellular network type
     * {@link TelephonyManager#NETWORK_TYPE_UNKNOWN}
     * {@link TelephonyManager#NETWORK_TYPE_GPRS}
     * {@link TelephonyManager#NETWORK_TYPE_EDGE}
     * {@link TelephonyManager#NETWORK_TYPE_UMTS}
     * {@link TelephonyManager#NETWORK_TYPE_HSDPA}
     * {@link TelephonyManager#NETWORK_TYPE_HSUPA}
     * {@link TelephonyManager#NETWORK_TYPE_HSPA}
     * {@link TelephonyManager#NETWORK_TYPE_CDMA}
     * {@link TelephonyManager#NETWORK_TYPE_EVDO_0}
     * {@link TelephonyManager#NETWORK_TYPE_EVDO_A}
     * {@link TelephonyManager#NETWORK_TYPE_EVDO_B}
     * {@link TelephonyManager#NETWORK_TYPE_1xRTT}
     * {@link TelephonyManager#NETWORK_TYPE_IDEN}
     * {@link TelephonyManager#NETWORK_TYPE_EHRPD}
     * {@link TelephonyManager#NETWORK_TYPE_HSPAP}
     * {@link TelephonyManager#NETWORK_TYPE_LTE}
     */
    int getNetworkType();

    boolean isSimLocked();

    void acceptCall();

    /**
     * Returns whether the SIM configuration changed.
     */
    boolean onSimChanged();

    String getDefaultLineName();

    /**
     * @return phone number from Telephony Manager
     */
    String getPhoneNumber();

    /**
     * @return voicemail number of the SIM line, "" when unknown
     */
    String getVoicemailNumber();

    boolean isRoaming();

    /**
     * Returns the number of lines after reloading.
     */
    int reloadLines();

    void clearNotifications();

    void refreshLines();

    void setCallListener(ConnectionMonitor conn);

    /**
     * Returns the number of lines after the update.
     */
    int onLinesUpdated();
}
