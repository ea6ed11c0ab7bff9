package com.ixsarix.uniphone.jni;

/**
 * Native bindings for the call info manager.
 */
public class CcallInfoManager {
    /**
     * Gets the number of missed calls.
     *
     * @return the number of missed calls.
     */
    public static native int getNrOfMissedCalls();

    /**
     * Clear the current number of missed calls.
     */
    public static native void clearNrOfMissedCalls();
}
