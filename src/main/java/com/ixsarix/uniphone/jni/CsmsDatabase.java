package com.ixsarix.uniphone.jni;

import com.ixsarix.uniphone.sms.SmsDatabase;
import com.ixsarix.uniphone.wrappers.Csms;

/**
 * Thin bridge letting the native SMS engine reach the conversation store; all lookups and updates
 * delegate to SmsDatabase.
 */
public class CsmsDatabase {
    public static Csms getSmsHistoryItem(int messageReference) {
        return SmsDatabase.getSmsByMr(messageReference);
    }

    public static Csms getSmsHistoryItem(String callId) {
        return SmsDatabase.getSmsByCallId(callId);
    }

    /**
     * Stored hidden and locked, so a partly assembled SMS stays out of the visible history.
     */
    public static long insertPartialSms(Csms pSms) {
        return SmsDatabase.addHiddenLockedItem(pSms);
    }

    public static boolean setCallIdForSmsHistoryItem(long itemId, String callId) {
        return SmsDatabase.setItemCallId(itemId, callId);
    }

    public static boolean setMrForSmsHistoryItem(long itemId, int mr) {
        return SmsDatabase.setMessageReference(itemId, mr);
    }
}
