package app.telephony;

import app.telephony.line.SimLine;

/**
 * Listener which provides changes of Signal Strength and subscription State
 */
interface LineSignalListener {
    /**
     * The level is already scaled to 0..100 by the sender.
     */
    void onSignalStrengthChanged(SimLine line, int newLevel);

    void onSimStateChanged(SimLine line, int newState);
}
