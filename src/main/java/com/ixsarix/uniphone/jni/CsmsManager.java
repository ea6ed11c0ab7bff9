/*
 * Turns SMS callbacks into SmsHandlerEvent objects and posts them to a Handler set by initialize,
 * so that SmsEventHandler receives delivery reports, send results, incoming messages and readiness
 * changes on that Handler's thread. Each on… method logs, posts a message with what 0
 * (MSG_STATUS_SMS_EVENT) and the event as obj, and returns true. Before initialize or after
 * uninitialize, events are only logged and then dropped.
 */
package com.ixsarix.uniphone.jni;

import android.os.Handler;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.event.SmsHandlerEvent;
import com.ixsarix.uniphone.sms.SmsEventHandler;
import com.ixsarix.uniphone.wrappers.Csms;

public class CsmsManager {
    private static final String LOG_TAG = "CsmsManager";
    public static final int MSG_STATUS_SMS_EVENT = 0;
    /**
     * Null means no receiver; the on… methods check it before posting.
     */
    private static Handler s_Handler = null;

    /**
     * The returned event captures pSms, and handleEvent runs later, when the Handler's receiver
     * dispatches it.
     */
    private static SmsHandlerEvent createOnDeliveryReportSmsViewEvent(final Csms pSms) {
        return new SmsHandlerEvent() {
            protected void handleEvent(SmsEventHandler aInterface) {
                aInterface.handleDeliveryReport(pSms);
            }
        };
    }

    /**
     * resultCode is captured as given and passed on untouched to handleSendResult.
     */
    private static SmsHandlerEvent createOnResultSmsViewEvent(final Csms pSms, final int resultCode) {
        return new SmsHandlerEvent() {
            protected void handleEvent(SmsEventHandler aInterface) {
                aInterface.handleSendResult(pSms, resultCode);
            }
        };
    }

    private static SmsHandlerEvent createOnSmsManagerReadySmsViewEvent(final boolean aReady) {
        return new SmsHandlerEvent() {
            protected void handleEvent(SmsEventHandler aInterface) {
                aInterface.onSmsManagerReady(aReady);
            }
        };
    }

    private static SmsHandlerEvent createOnSmsSmsViewEvent(final Csms pSms) {
        return new SmsHandlerEvent() {
            protected void handleEvent(SmsEventHandler aInterface) {
                aInterface.handleIncomingSms(pSms);
            }
        };
    }

    /**
     * Must run before any callback for events to be delivered; a later call replaces the previous
     * Handler.
     */
    public static void initialize(Handler pHandler) {
        s_Handler = pHandler;
    }

    public static native boolean isSmsReady();

    public static boolean onDeliveryReport(Csms pSms) {
        // pSms and its conversation must be non-null, because logging dereferences them before the
        // handler check.
        UniPhoneLog.d(LOG_TAG, "onDeliveryReport: " + (pSms.isDelivered() ? "message delivered to address: " : "message failed to be delivered to address: ") + pSms.getConversation().getAddress() + " (thread id: " + pSms.getConversation().getThreadId() + ")");
        UniPhoneLog.d(LOG_TAG, "SMS message: " + pSms.getMessage());
        if (s_Handler != null) {
            // what 0 is MSG_STATUS_SMS_EVENT; obtainMessage ties the message to s_Handler, and
            // sendToTarget queues it.
            s_Handler.obtainMessage(0, createOnDeliveryReportSmsViewEvent(pSms)).sendToTarget();
        }
        // Returns true even when no handler is set and the event is dropped.
        return true;
    }

    public static boolean onResult(Csms pSms, int resultCode) {
        UniPhoneLog.d(LOG_TAG, "onResult: SmsManagerResult = " + resultCode);
        UniPhoneLog.d(LOG_TAG, "remote address: " + pSms.getConversation().getAddress() + " (thread id: " + pSms.getConversation().getThreadId() + ")");
        UniPhoneLog.d(LOG_TAG, "SMS message: " + pSms.getMessage());
        if (s_Handler != null) {
            s_Handler.obtainMessage(0, createOnResultSmsViewEvent(pSms, resultCode)).sendToTarget();
        }
        return true;
    }

    public static boolean onSms(Csms pSms) {
        UniPhoneLog.d(LOG_TAG, "onSms: from address: " + pSms.getConversation().getAddress() + " (thread id: " + pSms.getConversation().getThreadId() + ")");
        UniPhoneLog.d(LOG_TAG, "SMS message: " + pSms.getMessage());
        if (s_Handler != null) {
            s_Handler.obtainMessage(0, createOnSmsSmsViewEvent(pSms)).sendToTarget();
        }
        return true;
    }

    public static boolean onSmsManagerReady(boolean aReady) {
        UniPhoneLog.d(LOG_TAG, "onSmsManagerReady: " + aReady);
        if (s_Handler != null) {
            s_Handler.obtainMessage(0, createOnSmsManagerReadySmsViewEvent(aReady)).sendToTarget();
        }
        return true;
    }

    public static native boolean reinitialize();

    public static native boolean sendSms(Csms csms);

    /**
     * Clearing the handler stops dispatch; any messages already queued stay on the old Handler.
     */
    public static void uninitialize() {
        s_Handler = null;
    }
}
