/*
 * Holds integer result codes for SMS sending: 0 means success, and the four failure codes sit at
 * the very bottom of the int range, from Integer.MIN_VALUE up to Integer.MIN_VALUE + 3.
 */
package com.ixsarix.uniphone.wrappers;

public class CsmsManagerResult {
    private final static int INT_MIN = (int) -2147483648L;
    public static final int eSmsManagerResultDeliveryFailed = INT_MIN + 2;
    public static final int eSmsManagerResultFailed = INT_MIN;
    public static final int eSmsManagerResultOk = 0;
    public static final int eSmsManagerResultServiceUnavailable = INT_MIN + 1;
    public static final int eSmsManagerResultUnknown = INT_MIN + 3;

}
