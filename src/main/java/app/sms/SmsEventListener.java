/*
 * Callbacks through which SMS events reach a listener: queued, sent, delivered, progress, status,
 * incoming and received messages, plus offline-state changes.
 */
package app.sms;

public interface SmsEventListener {
    void onSmsStatusChanged(SmsMessage2 sms);

    void onSmsQueued(SmsMessage2 sms);

    void onSmsSent(SmsMessage2 sms);

    void onSmsDelivered(SmsMessage2 sms);

    void onSmsProgress(SmsMessage2 sms, int progress);

    boolean onSmsReceived(SmsMessage2 smsMessage, boolean isActiveActivity);

    boolean onSmsIncoming(SmsMessage2 smsMessage, boolean forChat);

    void onOfflineStateChanged(boolean isReady);
}
