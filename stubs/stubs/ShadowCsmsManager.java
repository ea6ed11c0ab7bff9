/*
 * Stand-in for the SMS part of the native engine: a Robolectric shadow of CsmsManager's native
 * methods. A message sent while VoIP is registered is numbered and reported sent through
 * CsmsManager.onResult, then delivered through onDeliveryReport; without registration the result
 * is SERVICE_UNAVAILABLE. incomingSms(...) is a message that comes in from the network.
 */
package stubs;

import com.ixsarix.uniphone.jni.CsmsManager;
import com.ixsarix.uniphone.wrappers.Cconversation;
import com.ixsarix.uniphone.wrappers.Csms;
import com.ixsarix.uniphone.wrappers.CsmsManagerResult;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(CsmsManager.class)
public class ShadowCsmsManager {

    private static final List<Csms> sent = new ArrayList<>();

    @Resetter
    public static void reset() {
        sent.clear();
    }

    /** An SMS that comes in from the network. */
    public static Csms incomingSms(String address, String text) {
        Csms sms = new Csms(new Cconversation(address), UUID.randomUUID().toString(), text, 0, System.currentTimeMillis(), false, true);
        CsmsManager.onSms(sms);
        return sms;
    }

    public static List<Csms> sent() {
        return new ArrayList<>(sent);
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
        sent.add(csms);
        CsmsManager.onResult(csms, CsmsManagerResult.eSmsManagerResultOk);
        CsmsManager.onDeliveryReport(csms);
        return true;
    }
}
