/*
 * Stores outgoing SMS in the history database, announces them to the running service, and later
 * sends or fails every queued item. queueSms resolves a conversation into one address and
 * international destinations for queueSmsParts, which hands the stored item to
 * SmsEventHandler.onSmsQueued. That handler may call sendQueuedSms, which reports each item back
 * through onSmsSent; failQueuedSms instead routes queued items through handleSendResult as
 * failures.
 */
package com.ixsarix.uniphone.sms;

import android.content.Context;
import android.telephony.SmsMessage;

import com.ixsarix.uniphone.LaunchUniPhoneServiceWorker;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import app.sms.SmsMessage2;
import com.ixsarix.uniphone.jni.CsmsManager;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import java.util.List;

public class QueuedSmsSender {

    public static void queueSms(Context context, Conversation conversation, String message) {
        queueSmsParts(context, message, conversation.getInternationalAddresses(context, "+"),
                PhoneNumber.NumberListToInternational(context, conversation.getAddresses(), "+").toArray(new String[]{}), conversation.getThreadId());
    }

    static void queueSmsParts(Context context, String message, String address, String[] destinations, String threadId) {
        SmsMessage2 smsMessage = new SmsMessage2(address, message, System.currentTimeMillis());
        smsMessage.setThreadId(threadId);
        smsMessage.markAsRead();
        // With no list or one destination the visible item itself is locked with type 6; with
        // several it stays unlocked and the hidden per-recipient entries below carry that state.
        if ((destinations == null) || (destinations.length == 1)) {
            smsMessage.lock();
            smsMessage.setSmsHistoryItemType(6);
        }
        long itemID = SmsDatabase.addSmsHistoryItem(smsMessage);
        // One hidden entry per recipient, linked to the visible item
        if ((destinations != null) && (destinations.length > 1)) {
            for (String dest : destinations) {
                SmsMessage2 multiSmsLogEntry = new SmsMessage2(dest, message, System.currentTimeMillis());
                multiSmsLogEntry.setThreadId(threadId);
                multiSmsLogEntry.lock();
                multiSmsLogEntry.setIsHidden(true);
                // Each hidden copy records the visible item's database id as part 1 of 1, linking
                // it to the shared entry.
                multiSmsLogEntry.setConcatenationInfo(itemID, 1, 1);
                multiSmsLogEntry.setSmsHistoryItemType(6);
                SmsDatabase.addSmsHistoryItem(multiSmsLogEntry);
            }
        }

        UniPhoneService uniPhoneService = UniPhoneService.getInstance();
        // Without a running service the item stays only in the database and a launch worker is
        // enqueued; the item id is set only on the copy given to the handler.
        if (uniPhoneService == null) {
            LaunchUniPhoneServiceWorker.enqueueLaunch(context);
        } else {
            SmsEventHandler smsViewEventHandler = uniPhoneService.getSmsHandler();
            if (smsViewEventHandler != null) {
                smsMessage.setItemId(itemID);
                smsViewEventHandler.onSmsQueued(smsMessage);
            }
        }

        UniPhoneLog.d("QueueSmsForSending", "Sms queued");
    }

    static void failQueuedSms(Context context, SmsEventHandler smsViewEventHandler) {
        List<SmsMessage2> queuedSms = SmsDatabase.getQueuedSms(context);
        for (SmsMessage2 item : queuedSms) {
            item.setSmsHistoryItemType(5);
            // Integer.MIN_VALUE is one of the results handleSendResult treats as a failure without
            // an error log.
            smsViewEventHandler.handleSendResult(item, Integer.MIN_VALUE);
        }
    }

    public static void sendQueuedSms(Context context, SmsEventHandler smsViewEventHandler) {
        List<SmsMessage2> queuedSms = SmsDatabase.getQueuedSms(context);
        // ts ends as the timestamp of the last item, which the follow-up worker is scheduled with.
        long ts = 0;
        for (SmsMessage2 item : queuedSms) {
            ts = item.getTimestamp();
            if (UniPhoneService.isSmsEnabled()) {
                int smsType = 2;
                // Element 0 of calculateLength is the number of SMS segments needed: one segment
                // gives type 8, three keep type 2, while setMessageLength stores the character
                // count.
                int length = SmsMessage.calculateLength(item.getMessage(), false)[0];
                if (length <= 1) {
                    smsType = 8;
                }
                item.setSmsHistoryItemType(smsType);
                item.setMessageLength(item.getMessage().length());
                item.encodeMessage();
                CsmsManager.sendSms(item);
            } else {
                UniPhoneLog.d("SendQueuedSmsWorker", "Sms Manager not ready, failing sms!");
                item.setSmsHistoryItemType(5);
            }
            SmsDatabase.updateSmsHistoryItem(item);
            smsViewEventHandler.onSmsSent(item);
        }
        if (queuedSms.size() > 0) {
            ProcessUnsentSmsWorker.schedule(context, ts);
        }
    }
}
