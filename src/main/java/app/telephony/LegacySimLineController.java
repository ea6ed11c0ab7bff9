/*
 * Tracks registration state and signal level for one SIM subscription, while its static create
 * factory returns MultiSimLineController instead from Android N on. addLine attaches a
 * SimSignalListener only to the first non-virtual subscription with a non-negative id; later ids
 * are only recorded. That listener calls back into onSimStateChanged and onSignalStrengthChanged,
 * which store the values while SIM mode is off or the reporting line is active, and each accepted
 * state change is passed on to the LineStateListener. Removing the last recorded id, clearLines or
 * stop detaches the listener and resets to not registered with signal 0.
 */
package app.telephony;

import android.os.Build;

import app.settings.SimController;
import app.telephony.line.SimLine;
import telephony.TelephonyManagerWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * SIM Controller which only monitors the first added subscription; further subscriptions are tracked by their id
 */
class LegacySimLineController implements TelephonyLineController {

    /**
     * Recorded subscription ids in insertion order; the first one added owns activeListener, and
     * an empty list means nothing is monitored.
     */
    private final List<Integer> subscriptionIds;
    private final SimController service;
    // 2: not registered, 1: ready, 0: in service but not ready
    private int registrationState;
    private int signalStrength;
    private SimSignalListener activeListener;

    private LineStateListener lineStateListener = null;

    /**
     * Private, so instances come only through create; starts not registered with signal 0.
     */
    private LegacySimLineController(final SimController service) {
        this.service = service;
        this.registrationState = 2;
        this.signalStrength = 0;
        this.subscriptionIds = new ArrayList<>();
    }

    private void resetState() {
        registrationState = 2;
        signalStrength = 0;
    }

    /**
     * Creates a {@link TelephonyLineController} based on the SDK version
     *
     * @param service used to check whether only the active line should be monitored
     * @return TelephonyLineController
     */
    static TelephonyLineController create(SimController service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new MultiSimLineController(service);
        } else {
            return new LegacySimLineController(service);
        }
    }

    /**
     * Does nothing when no listener is attached, so repeated calls are harmless; the reset makes
     * isActive and isSimReady report false afterwards.
     */
    private void detachActiveListener() {
        if (activeListener != null) {
            activeListener.unregister(this);
            activeListener = null;
            resetState();
        }
    }

    @Override
    public void stop() {
        clearLines();
    }

    @Override
    public void onSignalStrengthChanged(SimLine line, int newLevel) {
        // Only update state when the SIM mode is inactive or target subscription is active
        if (!service.isSimActive() || line.isActive()) {
            this.signalStrength = newLevel;
        }
    }

    @Override
    public void onSimStateChanged(SimLine line, int newState) {
        // Only update state when the SIM mode is inactive or target subscription is active
        if (!service.isSimActive() || line.isActive()) {
            // The cached state is updated before the listener is notified, so anything the
            // listener reads back from this controller already sees the new value.
            registrationState = newState;
            if (lineStateListener != null) {
                lineStateListener.onLineStateChanged(line, newState);
            }
        }
    }

    @Override
    public boolean isActive() {
        // Any state other than 2 counts as active, so 0 (in service but not ready) is active but
        // not SIM ready.
        return registrationState != 2;
    }

    @Override
    public int getSignalStrength() {
        return signalStrength;
    }

    @Override
    public boolean isSimReady() {
        return registrationState == 1;
    }

    @Override
    public void removeLine(SimLine subscription) {
        Integer subId = subscription.getSubscriptionId();
        if (subscriptionIds.contains(subId)) {
            // subId is a boxed Integer, so remove(Object) drops the matching value instead of
            // treating it as a list index.
            subscriptionIds.remove(subId);
            // Only the last removal tears down the listener; otherwise, if the removed line was
            // active, the cached values are cleared until the next callback refills them.
            if (subscriptionIds.size() == 0) {
                detachActiveListener();
            } else if (subscription.isActive()) {
                resetState();
            }
        }
    }

    @Override
    public void setLineStateListener(LineStateListener listener) {
        lineStateListener = listener;
    }

    @Override
    public void addLine(TelephonyManagerWrapper manager, SimLine subscription, boolean monitorStatus) {
        // Virtual lines and negative ids are ignored, so neither ever reaches subscriptionIds.
        if (subscription.isVirtual()) {
            return;
        }
        final int subId = subscription.getSubscriptionId();
        if (subId >= 0) {
            if (subscriptionIds.size() == 0) {
                subscriptionIds.add(subId);
                activeListener = new SimSignalListener(manager, subscription);
                // register refreshes the listener's SIM state, so getSimState below reflects the
                // device, while getSignalLevel stays at its initial 0 until the first signal
                // callback.
                activeListener.register(this, monitorStatus);
                // Initial values are copied only when this line would pass the same filter the
                // callbacks apply.
                if (subscription.isActive() || !service.isSimActive()) {
                    registrationState = activeListener.getSimState();
                    signalStrength = activeListener.getSignalLevel();
                }
            } else {
                if (!subscriptionIds.contains(subId)) {
                    subscriptionIds.add(subId);
                }
            }
        }
    }

    /**
     * Ids are cleared along with the listener so a later addLine starts over as the first
     * subscription.
     */
    public void clearLines() {
        subscriptionIds.clear();
        detachActiveListener();
    }
}
