package app.telephony.line;

/**
 * A dialing line: a SIM subscription or the app's VoIP line.
 */
public interface Line {
    /**
     * @return true when the line is paired with one of the app's accounts.
     */
    boolean isActive();
}
