/*
 * Passes a log level, module name and message to native code.
 */
package com.ixsarix.uniphone.jni;

public class CuniPhoneLog {
    public native static void log(int logLevel, String module, String message);
}
