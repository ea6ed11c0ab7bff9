/*
 * Stand-in for the SMS part of the native engine: a Robolectric shadow of CsmsManager's native
 * methods. A message sent while VoIP is registered gets a call id (stored through CsmsDatabase, as
 * the engine does) and its result through CsmsManager.onResult: OK, or FAILED for an address the
 * network refuses, none for one it leaves unanswered; without registration the result is
 * SERVICE_UNAVAILABLE. When delivery reports
 * are on, the delivered message is looked up by its call id and reported through onDeliveryReport.
 * incomingSms(...) / incomingSmsPart(...) are messages that come in from the network.
 */
package stubs;

import com.ixsarix.uniphone.jni.CsmsDatabase;
import com.ixsarix.uniphone.jni.CsmsManager;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.wrappers.Cconversation;
import com.ixsarix.uniphone.wrappers.Csms;
import com.ixsarix.uniphone.wrappers.CsmsManagerResult;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(CsmsManager.class)
public class ShadowCsmsManager {

    private static final List<Csms> sent = Collections.synchronizedList(new ArrayList<>());
    private static final Set<String> refused = new HashSet<>();
    private static final Set<String> unanswered = new HashSet<>();

    @Resetter
    public static void reset() {
        sent.clear();
        refused.clear();
        unanswered.clear();
    }

    /** An SMS that comes in from the network. */
    public static Csms incomingSms(String address, String text) {
        Csms sms = new Csms(new Cconversation(address), UUID.randomUUID().toString(), text, 0, System.currentTimeMillis(), false, true);
        CsmsManager.onSms(sms);
        return sms;
    }

    /** One part (1-based) of a long SMS that comes in from the network. */
    public static Csms incomingSmsPart(String address, String text, long messageId, int part, int parts) {
        Csms sms = new Csms(new Cconversation(address), UUID.randomUUID().toString(), text, null, 0, 0, text.length(), 0,
                System.currentTimeMillis(), false, true, true, messageId, part, parts, -1);
        CsmsManager.onSms(sms);
        return sms;
    }

    /** The network answers messages to this address with a failure. */
    public static void refuse(String address) {
        refused.add(address);
    }

    /** The network never answers messages to this address. */
    public static void leaveUnanswered(String address) {
        unanswered.add(address);
    }

    public static List<Csms> sent() {
        return new ArrayList<>(sent);
    }

    private static void answer(Csms csms, String callId) {
        if (unanswered.contains(csms.getConversation().getAddress())) {
            return;
        }
        if (refused.contains(csms.getConversation().getAddress())) {
            CsmsManager.onResult(csms, CsmsManagerResult.eSmsManagerResultFailed);
            return;
        }
        CsmsManager.onResult(csms, CsmsManagerResult.eSmsManagerResultOk);
        if (Csettings.isSmsDeliveryReportsEnabled()) {
            Csms report = CsmsDatabase.getSmsHistoryItem(callId);
            if (report != null) {
                report.setIsDelivered(true);
                CsmsManager.onDeliveryReport(report);
            }
        }
    }

    @Implementation
    protected static boolean isSmsReady() {
        return ShadowCphone.isRegistered();
    }

    @Implementation
    protected static boolean reinitialize() {
        CsmsManager.onSmsManagerReady(ShadowCphone.isRegistered());
        return true;
    }

    @Implementation
    protected static boolean sendSms(Csms csms) {
        if (!ShadowCphone.isRegistered()) {
            CsmsManager.onResult(csms, CsmsManagerResult.eSmsManagerResultServiceUnavailable);
            return false;
        }
        String callId = UUID.randomUUID().toString();
        csms.setCallId(callId);
        CsmsDatabase.setCallIdForSmsHistoryItem(csms.getItemId(), callId);
        sent.add(csms);
        Thread caller = Thread.currentThread();
        if (caller == Looper.getMainLooper().getThread()) {
            answer(csms, callId);
        } else {
            // The network answers after the app's sending thread has stored the message as sent.
            new Thread(() -> {
                try {
                    caller.join(5000);
                } catch (InterruptedException e) {
                    return;
                }
                answer(csms, callId);
            }).start();
        }
        return true;
    }
}
