/*
 * Kinds of keypad key, each carrying a fixed int code from -1 for UNDEFINED up to 5.
 */
package com.ixsarix.uniphone.keys;

public enum KeypadKeyType {
    UNDEFINED(-1),
    IMAGEKEY(0),
    FONTKEY(1),
    FONTKEY_WITH_SUBIMAGE(2),
    FONTKEY_WITH_SUBKEY(3),
    FONTKEY_WITH_FONTSUBIMAGE(4),
    FONTIMAGEKEY_WITH_SUBKEY(5);

    private final int value;

    private KeypadKeyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * A fixed 6, not derived from values().
     */
    public static int count () {
        return 6;
    }
}
