/*
 * Aggregates registration state and signal level across every monitored SIM subscription, keeping
 * one SimSignalListener per subscription id in a SparseArray. Each listener calls back into
 * onSimStateChanged and onSignalStrengthChanged; when SIM mode is active only lines flagged active
 * count, otherwise all monitored lines do. Registration state is the lowest state value among
 * counted listeners and signal is their highest level, recomputed on add, on remove and for
 * changes from inactive lines. State changes go to the LineStateListener, and clearLines or stop
 * unregisters every listener and resets to not registered with signal 0.
 */
package app.telephony;

import android.util.SparseArray;

import app.settings.SimController;
import app.telephony.line.SimLine;
import telephony.TelephonyManagerWrapper;

/**
 * Multi Sim Controller supporting API v24+ which enables one network registration and signal strength per subscription
 */
class MultiSimLineController implements TelephonyLineController {
    /**
     * Keyed by subscription id; holds only non-virtual lines with non-negative ids, at most one
     * listener each.
     */
    private final SparseArray<SimSignalListener> listenersBySubId;
    private final SimController service;
    // 2: not registered, 1: ready, 0: in service but not ready
    private int registrationState;
    private int signalStrength;
    private LineStateListener lineStateListener = null;

    MultiSimLineController(final SimController service) {
        this.service = service;
        this.registrationState = 2;
        this.signalStrength = 0;
        this.listenersBySubId = new SparseArray<>();
    }

    private void resetState() {
        registrationState = 2;
        signalStrength = 0;
    }

    /**
     * Starts at 2 and keeps the smallest value seen, so 0 wins over 1 and 1 over 2; for listeners
     * in states 2, 1 and 0 the result is 0, and with no counted listener it stays 2.
     */
    private int computeRegistrationState() {
        int activeRegState = 2;
        if (service.isSimActive()) {
            for (int i = 0; i < listenersBySubId.size(); i++) {
                SimSignalListener listener = listenersBySubId.valueAt(i);
                if (!listener.getLine().isActive()) {
                    continue;
                }
                int state = listener.getSimState();
                if (state < activeRegState) {
                    activeRegState = state;
                }
            }
        } else {

            for (int i = 0; i < listenersBySubId.size(); i++) {
                int state = listenersBySubId.valueAt(i).getSimState();
                if (state < activeRegState) {
                    activeRegState = state;
                }
            }

        }
        return activeRegState;
    }

    /**
     * Highest level among counted listeners, 0 when none; for levels 48 and 100 it returns 100.
     */
    private int computeMaxSignal() {
        int maxSignal = 0;
        if (service.isSimActive()) {
            for (int i = 0; i < listenersBySubId.size(); i++) {
                SimSignalListener listener = listenersBySubId.valueAt(i);
                if (!listener.getLine().isActive()) {
                    continue;
                }
                int value = listener.getSignalLevel();
                if (value > maxSignal) {
                    maxSignal = value;
                }
            }
        } else {
            for (int i = 0; i < listenersBySubId.size(); i++) {
                int signal = listenersBySubId.valueAt(i).getSignalLevel();
                if (signal > maxSignal) {
                    maxSignal = signal;
                }
            }
        }
        return maxSignal;
    }

    private void updateStates() {
        registrationState = computeRegistrationState();
        signalStrength = computeMaxSignal();
    }

    @Override
    public void stop() {
        clearLines();
    }

    @Override
    public void onSignalStrengthChanged(SimLine line, int newLevel) {
        // An active line's report is taken as is, even if another line is higher; an inactive
        // line's report matters only when SIM mode is off, and then the maximum over all lines is
        // recomputed.
        if (line.isActive()) {
            signalStrength = newLevel;
        } else {
            if (!service.isSimActive()) {
                signalStrength = computeMaxSignal();
            }
        }
    }

    @Override
    public void onSimStateChanged(SimLine line, int newState) {
        if (line.isActive()) {
            registrationState = newState;
            if (lineStateListener != null) {
                lineStateListener.onLineStateChanged(line, newState);
            }
        } else {
            // With SIM mode off, an inactive line's change is folded into the aggregate, and the
            // listener hears only when that aggregate moves, receiving the aggregate rather than
            // newState; with SIM mode on the change is ignored.
            if (!service.isSimActive()) {
                int regState = computeRegistrationState();
                if (registrationState != regState) {
                    registrationState = regState;
                    if (lineStateListener != null) {
                        lineStateListener.onLineStateChanged(line, regState);
                    }
                }
            }
        }
    }

    @Override
    public boolean isActive() {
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
        // Virtual lines are never added, so there is nothing to unregister.
        if (subscription.isVirtual()) {
            return;
        }
        int index = listenersBySubId.indexOfKey(subscription.getSubscriptionId());
        if (index >= 0) {
            SimSignalListener listener = listenersBySubId.valueAt(index);
            // Unregisters first so telephony callbacks stop reaching this controller, then
            // recomputes from the remaining listeners.
            listener.unregister(this);
            listenersBySubId.removeAt(index);
            updateStates();
        }
    }

    @Override
    public void setLineStateListener(LineStateListener listener) {
        this.lineStateListener = listener;
    }

    @Override
    public void addLine(TelephonyManagerWrapper manager, SimLine subscription, boolean monitorSignalStrength) {
        if (subscription.isVirtual()) {
            return;
        }

        final int subId = subscription.getSubscriptionId();
        // A duplicate id is ignored, so each subscription is registered only once.
        if (subId >= 0 && listenersBySubId.indexOfKey(subId) < 0) {
            SimSignalListener listener = new SimSignalListener(manager, subscription);
            listener.register(this, monitorSignalStrength);
            listenersBySubId.put(subId, listener);
            final int newState, newSignal;
            if (subscription.isActive()) {
                newState = listener.getSimState();
                newSignal = listener.getSignalLevel();
            } else {
                // With SIM mode on, an inactive line stays registered but leaves the cached state
                // untouched, since it would not count in the aggregate anyway.
                if (service.isSimActive()) {
                    return;
                }
                // SIM mode off: take the aggregate over all listeners, including the one just
                // added.
                newState = computeRegistrationState();
                newSignal = computeMaxSignal();
            }
            registrationState = newState;
            signalStrength = newSignal;
        }
    }

    public void clearLines() {
        // Each listener is unregistered before the map is emptied, so no telephony callback keeps
        // pointing at this controller.
        for (int i = 0; i < listenersBySubId.size(); i++) {
            SimSignalListener listener = listenersBySubId.valueAt(i);
            listener.unregister(this);
        }
        listenersBySubId.clear();
        resetState();
    }
}
