/*
 * Watches one SIM line's service state and, optionally, its GSM signal strength, caching a
 * three-value SIM state and a 0..100 signal level. A line controller calls register with itself as
 * the LineSignalListener; register takes a fresh state snapshot and starts listening. After that,
 * the platform callbacks translate each update and forward state transitions and every signal
 * report to that controller. unregister stops listening and resets the state, but only for the
 * same listener that registered.
 */
package app.telephony;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import app.telephony.line.Line;
import app.telephony.line.SimLine;
import telephony.TelephonyManagerWrapper;
import com.ixsarix.uniphone.UniPhoneLog;

class SimSignalListener extends PhoneStateListener {
    private final SimLine line;
    private final TelephonyManagerWrapper telephonyManager;
    // 2: not registered, 1: ready, 0: in service but not ready
    private int simState = 2;
    private int signalLevel = 0;

    private LineSignalListener lineListener = null;

    SimSignalListener(TelephonyManagerWrapper telephonyManager, SimLine line) {
        this.line = line;
        final int subscriptionId = line.getSubscriptionId();
        // From Android N a subscription-scoped manager is used, so queries and callbacks refer to
        // this line; a negative id or an older platform keeps the shared manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && subscriptionId >= 0) {
            this.telephonyManager = telephonyManager.createForSubscriptionId(subscriptionId);
        } else {
            this.telephonyManager = telephonyManager;
        }
    }

    /**
     * Updates the saved state of the SIM card
     */
    @SuppressLint("MissingPermission")
    private void updateSimState() {
        try {
            // From Android O the service state is read directly, 0 being in service; before that,
            // a SIM state of SIM_STATE_READY is the precondition instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (telephonyManager.getServiceStateValue() == 0) {
                    if (telephonyManager.isSimReady()) {
                        simState = 1;
                    } else {
                        simState = 0;
                    }
                } else {
                    simState = 2;
                }
            } else {
                if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    if (telephonyManager.isSimReady()) {
                        simState = 1;
                    } else {
                        simState = 0;
                    }
                } else {
                    simState = 2;
                }
            }
        } catch (SecurityException | NullPointerException e) {
            // Permission or null failures fall back to not registered rather than propagating out
            // of register.
            UniPhoneLog.w("PhoneRegistrationListener", "Failed to get Simstate because of Exception: " + e.getMessage());
            simState = 2;
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        onServiceState(serviceState.getState());
    }

    int getSimState() {
        return simState;
    }

    public final Line getLine() {
        return line;
    }

    int getSignalLevel() {
        return signalLevel;
    }

    public void onServiceState(int newServiceState) {

        // Without a registered controller the update is dropped and simState is left untouched, so
        // after unregister it stays 2.
        if (lineListener != null) {
            final int newState;
            if (newServiceState == ServiceState.STATE_IN_SERVICE) {
                if (telephonyManager.isSimReady()) {
                    newState = 1;
                } else {
                    newState = 0;
                }
            } else {
                newState = 2;
            }

            // Repeated identical service states are not forwarded, so the controller sees only
            // transitions.
            if (simState != newState) {
                simState = newState;
                lineListener.onSimStateChanged(line, newState);
            }
        }

    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        onSignalStrength(signalStrength.getGsmSignalStrength());
    }

    public void onSignalStrength(int newSignalLevel) {
        // From 0 (marginal) to 31 (very good)
        if (newSignalLevel == 99) {
            newSignalLevel = 0;
        }
        // Integer scaling of 0..31 to 0..100: 31 gives 100, 15 gives 1500/31 = 48.
        signalLevel = newSignalLevel * 100 / 31;
        if (lineListener != null) {
            lineListener.onSignalStrengthChanged(line, signalLevel);
        }
    }

    void register(LineSignalListener lineListener, boolean monitorSignalStrength) {
        // The callback target is set before listening starts, so onServiceState does not drop the
        // first callbacks.
        this.lineListener = lineListener;
        updateSimState();
        UniPhoneLog.d("PhoneRegistrationListener", "Register new Listener for subscription: " + line + " with current line status: " + simState);

        int flags = PhoneStateListener.LISTEN_SERVICE_STATE;

        if (monitorSignalStrength) {
            flags |= PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
        }

        // Service state is always monitored; signal strength only on request, otherwise
        // signalLevel keeps its last value.
        telephonyManager.listen(this, flags);
    }

    void unregister(LineSignalListener lineListener) {
        // A different caller cannot detach this listener; signalLevel is kept while simState
        // returns to 2.
        if (this.lineListener == lineListener) {
            UniPhoneLog.d("PhoneRegistrationListener", "Unregister Listener for subscription: " + line);
            telephonyManager.listen(this, LISTEN_NONE);
            this.lineListener = null;
            simState = 2;
        }
    }
}
