/*
 * Callback through which a line controller reports a line's changed registration state.
 */
package app.telephony;

import app.telephony.line.SimLine;

interface LineStateListener {
    void onLineStateChanged(SimLine line, int state);
}
