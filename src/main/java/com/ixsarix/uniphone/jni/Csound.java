/*
 * Holds a static drop-tone flag, default true, read through isDropToneEnabled; enableRingTone
 * ignores its argument.
 */
package com.ixsarix.uniphone.jni;

public class Csound {
    private static boolean s_bEnableDropTone = true;

    public static void enableDropTone(boolean enable) {
        s_bEnableDropTone = enable;
    }

    public static void enableRingTone(boolean enable) {
    }

    public static boolean isDropToneEnabled() {
        return s_bEnableDropTone;
    }
}
