package app.telephony;

import app.telephony.line.SimLine;
import telephony.TelephonyManagerWrapper;

/**
 * API to manage local Lines based on subscriptions
 */
interface TelephonyLineController extends LineSignalListener {
    /**
     * Unregisters every monitored line and resets the stored state.
     */
    void stop();

    boolean isActive();

    /**
     * Signal level in the 0..100 range, 0 when nothing is monitored.
     */
    int getSignalStrength();

    boolean isSimReady();

    void removeLine(SimLine line);

    void setLineStateListener(LineStateListener listener);

    /**
     * Add subscription to Signal listener
     *
     * @param manager          used to create a subscription based phone manager on Android 7 or higher
     * @param subscription     to be listened to
     * @param strengthListener enables signal strength updates
     */
    void addLine(TelephonyManagerWrapper manager, SimLine subscription, boolean strengthListener);
}
