/*
 * Receives SMS events on an Android Handler and turns them into history-database updates, listener
 * callbacks and notifications. A general listener receives most events, while a thread listener
 * gets send results, delivery reports and incoming items only when their thread id equals the
 * registered threadId. Messages with what 0 carrying an SmsHandlerEvent are dispatched back into
 * this object. QueuedSmsSender calls both ways: onSmsQueued may trigger sendQueuedSms, which
 * reports each item through onSmsSent, and failQueuedSms feeds items into handleSendResult.
 */
package com.ixsarix.uniphone.sms;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixsarix.uniphone.LaunchUniPhoneServiceWorker;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import app.network.ConnectionMonitor;
import app.network.SipRegisterManager;
import app.sms.SmsEventListener;
import app.sms.SmsMessage2;
import app.sms.SmsTable;
import com.ixsarix.uniphone.app.tasks.SmsSendTask;
import com.ixsarix.uniphone.event.SmsHandlerEvent;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.wrappers.Csms;

public class SmsEventHandler extends Handler {
    /**
     * Static, so shared by every instance: the concatenated-message id seen last, starting at -1.
     */
    private static long lastConcatenatedId = -1;
    private UniPhoneService service;
    private ConnectionMonitor connection = null;
    private SmsEventListener generalListener = null;
    private SmsEventListener threadListener = null;
    private String threadId = null;

    public SmsEventHandler(UniPhoneService service, ConnectionMonitor connection) {
        this.connection = connection;
        this.service = service;
        if (Csettings.isSmsNotificationsEnabled() == true) {
            service.getNotificationFactory().showNotification(7);
        }
    }

    public void handleDeliveryReport(Csms deliveryReport) {

        UniPhoneLog.d("SmsViewEventHandler", "Handle Incoming Delivery Report: Remote address: " + deliveryReport.getConversation().getAddress() + " (thread id: " + deliveryReport.getConversation().getThreadId() + ")");

        SipRegisterManager.markCooldownStart();
        SmsMessage2 smsItem = new SmsMessage2(deliveryReport);

        // The report is stored unlocked; for a long-message part the database lookup may replace
        // the item or return null, and null ends processing without any listener call.
        smsItem.unlock();
        SmsDatabase.updateSmsHistoryItem(smsItem);
        if (deliveryReport.isConcatenated()) {
            UniPhoneLog.d("SmsViewEventHandler", "Long SMS Message id: " + deliveryReport.getConcatenatedMessageId() + " - part: " + deliveryReport.getConcatenatedPartNumber() + " (" + deliveryReport.getConcatenatedPartsCount() + ")");
            smsItem = SmsDatabase.updateConcatenatedItem(smsItem);
        }
        if (smsItem != null) {
            // Hidden items are resolved through updateMultiAddress, whose result may also be null;
            // only the thread listener is told, and only when thread ids match.
            if (smsItem.isHidden()) {
                smsItem = SmsDatabase.updateMultiAddress(smsItem);
            }
            if (threadListener != null && smsItem != null && smsItem.getThreadId().equals(threadId)) {
                threadListener.onSmsStatusChanged(smsItem);
            }
        }
    }

    public void handleSendResult(Csms csms, int sendResult) {

        UniPhoneLog.d("SmsViewEventHandler.handleOnResult()", "SMS Manager result: " + sendResult);
        UniPhoneLog.d("SmsViewEventHandler.handleOnResult()", "Remote address: " + csms.getConversation().getAddress() + " (thread id: " + csms.getConversation().getThreadId() + ")");

        SmsMessage2 smsItem = new SmsMessage2(csms);

        // Any nonzero result sets type 5; the three listed values are logged silently, any other
        // nonzero value as an error. Zero sets type 2, starts the register cooldown and runs an
        // SmsSendTask.
        if (sendResult != 0) {
            smsItem.setSmsHistoryItemType(5);
            switch (sendResult) {
                case -2147483648:
                case -2147483647:
                case -2147483646:
                    break;
                default:
                    UniPhoneLog.e("SmsViewEventHandler", "Unknown SMS failure with result (" + sendResult + ")");
            }
        } else {
            smsItem.setSmsHistoryItemType(2);
            SipRegisterManager.markCooldownStart();
            new SmsSendTask(service, 0, "sms").execute();
        }
        smsItem.unlock();
        smsItem.markAsRead();
        SmsDatabase.updateSmsHistoryItem(smsItem);
        // The concatenated and hidden lookups run only on failure, so a success reaches listeners
        // as the item itself; a failure may map to another item or to null, which skips both
        // listeners.
        if (smsItem.isConcatenated() && sendResult != 0) {
            smsItem = SmsDatabase.updateConcatenatedItem(smsItem);
        }
        if (smsItem != null) {
            if (smsItem.isHidden() && sendResult != 0) {
                smsItem = SmsDatabase.updateMultiAddress(smsItem);
            }
            if (smsItem != null) {
                if (generalListener != null) {
                    generalListener.onSmsProgress(smsItem, sendResult);
                }
                if (threadListener != null && smsItem.getThreadId().equals(threadId)) {
                    threadListener.onSmsProgress(smsItem, sendResult);
                }
            }
        }
    }

    public void handleIncomingSms(Csms csms) {

        UniPhoneLog.d("SmsViewEventHandler", "Handle Incoming SMS: from address: " + csms.getConversation().getAddress() + " (thread id: " + csms.getConversation().getThreadId() + ")");

        // Only a single-part message with empty text is decoded here.
        if ((csms.isConcatenated() == false) && (csms.getMessage().length() == 0)) {
            csms.decodeMessage();
        }
        UniPhoneLog.d("SmsViewEventHandler", "SMS message: " + csms.getMessage() + " with length: " + csms.getMessageLength());

        SipRegisterManager.markCooldownStart();

        SmsMessage2 smsItem = new SmsMessage2(csms);
        smsItem.setTimestamp(System.currentTimeMillis());
        // Thread ids compared against the registered threadId come from this normalized sender
        // address.
        smsItem.setThreadId(SmsTable.normalizeAddress(smsItem.getAddress()));

        if (smsItem.isConcatenated()) {
            UniPhoneLog.d("SmsViewEventHandler", "Handle long SMS with Message id: " + csms.getConcatenatedMessageId() + " - part: " + smsItem.getConcatenatedPartNumber() + " (" + smsItem.getConcatenatedPartsCount() + ")");
            long incomingId = smsItem.getConcatenatedMessageId();
            // Only a change of id schedules the incomplete-message worker: consecutive parts of
            // one message schedule it once, but interleaved parts arriving as A, B, A schedule it
            // three times.
            if (incomingId != lastConcatenatedId) {
                lastConcatenatedId = incomingId;
                ProcessIncompleteSmsWorker.schedule(service, csms);
            }
            smsItem.setIsHidden(true);
            smsItem.setUnread(0);
            long id = SmsDatabase.addSmsHistoryItem(smsItem);
            smsItem.setItemId(id);
            // Null until all parts of the long SMS have arrived
            smsItem = SmsDatabase.concatenateSmsLogEntry(smsItem);
        } else {
            smsItem.unlock();
            // Class 0 messages are not stored
            if (smsItem.getMessageClass() != 16) {
                smsItem.setItemId(SmsDatabase.addSmsHistoryItem(smsItem));
            }
        }
        if (smsItem == null) {
            UniPhoneLog.d("SmsViewEventHandler", "Do not notify user since all parts of the incoming long SMS has not arrived yet.");
        } else {
            // The general listener is asked first even when the thread listener showed a toast; a
            // pending message is set only if it is absent or returns false, no toast was shown and
            // notifications are enabled.
            if (csms.getMessageClass() == 16) {
                boolean toastShown = false;
                if (threadListener != null && smsItem.getThreadId().equals(threadId)) {
                    toastShown = threadListener.onSmsIncoming(smsItem, false);
                }
                if (!(generalListener != null && generalListener.onSmsIncoming(smsItem, toastShown)) && toastShown == false && Csettings.isSmsNotificationsEnabled()) {
                    service.clearSmsView();
                    service.getNotificationFactory().setPendingMessage(smsItem);
                }
            } else {
                boolean toastShown = false;
                if (threadListener != null && smsItem.getThreadId().equals(threadId)) {
                    toastShown = threadListener.onSmsReceived(smsItem, false);
                }
                if (toastShown == false && Csettings.isSmsNotificationsEnabled()) {
                    service.clearSmsView();
                }
                boolean notify;
                // When present, the general listener's answer alone decides; for example thread
                // listener true and general listener false gives notify true.
                if (generalListener != null) {
                    notify = !generalListener.onSmsReceived(smsItem, toastShown);
                } else {
                    notify = !toastShown;
                }
                if (notify && Csettings.isSmsNotificationsEnabled()) {
                    service.getNotificationFactory().showNotification(7);
                } else {
                    service.getNotificationFactory().handleNotificationEvent(7);
                }
            }
        }

        // Runs after every incoming message, even when a long message is still incomplete.
        new SmsSendTask(service, 0, "sms").execute();
    }

    void notifyListenerAdded(SmsMessage2 smsLogEntry) {
        if (generalListener != null) {
            generalListener.onSmsDelivered(smsLogEntry);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // The base handleMessage runs for every message, dispatched or not.
        if (msg.what == 0) {
            if (msg.obj instanceof SmsHandlerEvent) {
                ((SmsHandlerEvent) msg.obj).doHandleEvent(this);
            }
        }
        super.handleMessage(msg);
    }

    public void onSmsManagerReady(final boolean isReady) {
        UniPhoneLog.d("SmsViewEventHandler", "SMS Manager ready: " + isReady);
        // Losing the manager fails every queued item through handleSendResult before listeners
        // hear of the state change.
        if (!isReady) {
            QueuedSmsSender.failQueuedSms(service, this);
        }
        if (generalListener != null) {
            generalListener.onOfflineStateChanged(isReady);
        }
        if (threadListener != null) {
            threadListener.onOfflineStateChanged(isReady);
        }
    }

    void onSmsQueued(SmsMessage2 smsItem) {
        UniPhoneLog.d("SmsViewEventHandler", "handleOnSmsQueued: " + smsItem.getItemId() + " - " + smsItem.getMessage());
        if (threadListener != null) {
            threadListener.onSmsQueued(smsItem);
        }
        if (generalListener != null) {
            generalListener.onSmsQueued(smsItem);
        }

        // With no re-register due and a back-off running, queued items are sent only once
        // registration has finished and otherwise stay queued; in the other cases the service is
        // restarted in place through onStartCommand with Command 0 and the current startId when
        // connection status is not 1, or relaunched through the worker.
        if ((SipRegisterManager.isReRegisterDue() == false) && (SipRegisterManager.isBackingOff() == true)) {
            if (SipRegisterManager.isRegisterFinished()) {
                QueuedSmsSender.sendQueuedSms(service, this);
            }
        } else if (connection.getConnectionStatus() != 1) {
            Intent intent = new Intent(service, UniPhoneService.class);
            intent.putExtra("Command", 0);
            service.onStartCommand(intent, 0, service.startId);
        } else {
            LaunchUniPhoneServiceWorker.enqueueLaunch(service);
        }
    }

    void onSmsSent(SmsMessage2 smsItem) {
        UniPhoneLog.d("SmsViewEventHandler", "handleOnSmsSent: " + smsItem.getItemId() + " - " + smsItem.getMessage());

        // Called per item from sendQueuedSms after its database update; the thread listener gets
        // it without a thread-id check.
        if (threadListener != null) {
            threadListener.onSmsSent(smsItem);
        }
        if (generalListener != null) {
            generalListener.onSmsSent(smsItem);
        }
    }

    void processPendingIncoming(final Conversation conversation) {
        if (conversation != null && conversation.getItemCount() > 0) {
            // Posted to the main looper, so listener calls happen there; the general listener's
            // return value is ignored and only the thread listener's answer chooses between
            // showing and handling notification 7.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (SmsMessage2 item : conversation.getItems()) {
                        boolean bypassToast = false;
                        if (SmsTable.normalizeAddress(item.getAddress()).equals(threadId) && threadListener != null) {
                            bypassToast = threadListener.onSmsReceived(item, false);
                        }
                        if (generalListener != null) {
                            generalListener.onSmsReceived(item, bypassToast);
                        }
                        if (!bypassToast && Csettings.isSmsNotificationsEnabled()) {
                            service.getNotificationFactory().showNotification(7);
                        } else {
                            service.getNotificationFactory().handleNotificationEvent(7);
                        }
                    }
                }
            });
        }
    }

    void processPendingResults(final Conversation conversation) {
        if (conversation != null && conversation.getItemCount() > 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (SmsMessage2 item : conversation.getItems()) {
                        // Each pending result is reported as a failure with Integer.MIN_VALUE.
                        handleSendResult(item, Integer.MIN_VALUE);
                    }
                }
            });
        }
    }

    public void registerDetailListener(SmsEventListener listener, String threadId) {
        // A null thread id is only accepted for the listener already set as thread listener;
        // otherwise the call is ignored and the previous thread listener stays.
        if (!((threadId == null) && (listener != threadListener))) {
            UniPhoneLog.d("SmsViewEventHandler", "Register SmsConversationDetailListener: " + listener + " with threadId: " + threadId);
            // Re-registering the current listener with a null id keeps it but clears threadId;
            // since String.equals(null) is false, the thread-id checks then never match.
            this.threadListener = listener;
            this.threadId = threadId;
        }
    }

    public void setGeneralListener(SmsEventListener listener) {
        this.generalListener = listener;
    }

}
