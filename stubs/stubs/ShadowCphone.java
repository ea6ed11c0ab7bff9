/*
 * Stand-in for the native phone engine (libUniphoneEngine), which is not part of this repository.
 * A Robolectric shadow of the native methods of Cphone: it keeps the calls and the VoIP
 * registration in memory and answers through the Java side's own callbacks in CphoneView and
 * CcallLogDatabase, as the real engine does. Calls that come in from the network are started with
 * incomingCall(...) and ended by the far end with remoteHangUp(...).
 */
package stubs;

import com.ixsarix.uniphone.jni.CcallLogDatabase;
import com.ixsarix.uniphone.jni.CnetworkManager;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.CphoneView;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;
import com.ixsarix.uniphone.wrappers.CcallLogItem;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Cphone.class)
public class ShadowCphone {

    /** Call log item types as CcallLogDatabase reads them. */
    static final int LOG_INCOMING = 0, LOG_MISSED = 1, LOG_OUTGOING = 2, LOG_REJECTED = 5;
    static final int REGISTRATION_EXPIRY_SECONDS = 3600;
    /** CcallInfo item type of an incoming call (package-private there). */
    static final int ITEM_INCOMING = 1;

    /** One call the engine holds. */
    public static final class Call {
        public final CcallId id;
        public final CcallInfo info;
        public final boolean outgoing;
        public int state;
        public boolean answered;
        public final StringBuilder dtmf = new StringBuilder();
        final long startSec = System.currentTimeMillis() / 1000;

        Call(CcallId id, CcallInfo info, boolean outgoing) {
            this.id = id;
            this.info = info;
            this.outgoing = outgoing;
        }
    }

    private static final List<Call> calls = new ArrayList<>();
    private static int nextCallId = 1;
    private static boolean initialized;
    private static boolean voipEnabled = true;
    private static boolean networkConnected = true;
    private static boolean registered;
    private static boolean micMuted;
    private static boolean loudSpeaker;
    private static boolean callTransferEnabled;
    private static int volume = 4;
    static int missedCalls;
    private static int reinitializations;
    private static final List<String> transfers = new ArrayList<>();

    @Resetter
    public static void reset() {
        calls.clear();
        nextCallId = 1;
        initialized = false;
        voipEnabled = true;
        networkConnected = true;
        registered = false;
        micMuted = false;
        loudSpeaker = false;
        callTransferEnabled = false;
        volume = 4;
        missedCalls = 0;
        reinitializations = 0;
        transfers.clear();
    }

    // ---- the stand-in's own side: the network and the state it reports

    /** A call that comes in from the network. */
    public static CcallId incomingCall(String number, String name) {
        CcallId id = new CcallId(nextCallId++, false, true, true);
        Call call = new Call(id, new CcallInfo(name, ITEM_INCOMING, name, "", number, "", 0), false);
        call.state = CcallInfo.eCallStatePending;
        Call active = find(CcallInfo.eCallStateActive);
        Call held = find(CcallInfo.eCallStateHeld);
        calls.add(call);
        CphoneView.setCallIncoming(id, call.info, idOf(active), infoOf(active), idOf(held), infoOf(held));
        if (active != null) {
            CphoneView.startIncomingRinging(id, call.info, idOf(active), idOf(held));
        }
        return id;
    }

    /** The far end hangs up; an incoming call that was never answered counts as missed. */
    public static void remoteHangUp(CcallId id) {
        Call call = get(id);
        if (call == null) return;
        if (!call.outgoing && !call.answered) {
            missedCalls++;
            end(call, LOG_MISSED);
        } else {
            end(call, call.outgoing ? LOG_OUTGOING : LOG_INCOMING);
        }
    }

    /** The network comes or goes (CnetworkManager.onNetworkConnect). */
    public static void networkChanged(boolean connected) {
        networkConnected = connected;
        if (!initialized) return;
        if (connected) {
            register();
        } else {
            registered = false;
            CphoneView.setVoipRegistrationFailed(CphoneView.PHONE_RES_NETWORK_LOST, 0);
        }
    }

    public static List<Call> calls() {
        return new ArrayList<>(calls);
    }

    public static boolean isRegistered() {
        return registered;
    }

    public static List<String> transfers() {
        return new ArrayList<>(transfers);
    }

    public static boolean isMicMutedNow() {
        return micMuted;
    }

    public static boolean isCallTransferEnabled() {
        return callTransferEnabled;
    }

    /** How often the app re-initialised the running engine. */
    public static int reinitializations() {
        return reinitializations;
    }

    // ---- native methods of Cphone

    @Implementation
    protected static void phoneInitialize() {
        // The engine asks the app's network manager for connect / disconnect notifications.
        CnetworkManager.enableConnectNotifications(true);
        initialized = true;
        CphoneView.setCallsIdle(false, false);
        register();
    }

    @Implementation
    protected static void phoneUninitialize() {
        CnetworkManager.enableConnectNotifications(false);
        for (Call call : new ArrayList<>(calls)) {
            end(call, call.outgoing ? LOG_OUTGOING : (call.answered ? LOG_INCOMING : LOG_MISSED));
        }
        initialized = false;
        registered = false;
    }

    @Implementation
    protected static boolean reinitialize(boolean force) {
        if (!initialized) return false;
        reinitializations++;
        registered = false;
        register();
        return true;
    }

    @Implementation
    protected static void doKeepAliveReregister(boolean force) {
        // A keep-alive re-register is a REGISTER; force only asks for a new socket.
        if (initialized) register();
    }

    @Implementation
    protected static void enableVoip(boolean enable, boolean enabledir) {
        voipEnabled = enable;
        if (!initialized) return;
        if (enable) {
            register();
        } else if (registered) {
            registered = false;
            CphoneView.setVoipRegistrationStatus(CphoneView.PHONE_RES_UNREGISTERED, 0);
        }
    }

    @Implementation
    protected static void loginVoip() {
        enableVoip(true, true);
    }

    @Implementation
    protected static void logoutVoip() {
        enableVoip(false, false);
    }

    @Implementation
    protected static boolean isVoipPhoneReady() {
        return registered;
    }

    @Implementation
    protected static boolean isCellPhoneReady() {
        return false;
    }

    @Implementation
    protected static boolean hasVoipCall() {
        return !calls.isEmpty();
    }

    @Implementation
    protected static void dialCall(String number, String sipHeader, String localUri, boolean dropAll) {
        if (dropAll) {
            for (Call call : new ArrayList<>(calls)) end(call, call.outgoing ? LOG_OUTGOING : LOG_INCOMING);
        }
        CcallId id = new CcallId(nextCallId++, false, true, true);
        Call call = new Call(id, new CcallInfo(sipHeader, CcallInfo.eCallItemTypeOutgoing, sipHeader, localUri, number, "", 0), true);
        call.state = CcallInfo.eCallStatePending;
        if (!registered) {
            CphoneView.setCallFailed(id, call.info, CphoneView.PHONE_RES_DIAL_WITHOUT_REGISTRATION_NOT_ALLOWED, 0);
            idleOrCurrent();
            return;
        }
        if (number == null || !number.matches("[+]?[0-9*#]+")) {
            CphoneView.setCallFailed(id, call.info, CphoneView.PHONE_RES_NUMBER_NOT_FOUND, 404);
            idleOrCurrent();
            return;
        }
        Call active = find(CcallInfo.eCallStateActive);
        if (active != null) active.state = CcallInfo.eCallStateHeld;
        calls.add(call);
        CphoneView.setCallDialing(id, call.info, idOf(active), infoOf(active));
        CphoneView.setCallRinging(id, call.info, idOf(active), infoOf(active));
        call.state = CcallInfo.eCallStateActive;
        call.answered = true;
        call.info.setCallState(CcallInfo.eCallStateActive);
        CphoneView.setCallActive(id, call.info, idOf(active), infoOf(active));
    }

    @Implementation
    protected static void dialSosCall(String number) {
        dialCall(number, "", "", true);
    }

    @Implementation
    protected static void answerCall(CcallId newCallId, CcallId oldCallId, boolean dropAll) {
        Call call = get(newCallId);
        if (call == null) return;
        Call old = get(oldCallId);
        if (old != null) {
            if (dropAll) end(old, old.outgoing ? LOG_OUTGOING : LOG_INCOMING);
            else old.state = CcallInfo.eCallStateHeld;
        }
        call.answered = true;
        call.state = CcallInfo.eCallStateActive;
        call.info.setCallState(CcallInfo.eCallStateActive);
        Call held = find(CcallInfo.eCallStateHeld);
        CphoneView.stopIncomingRinging(newCallId);
        CphoneView.setCallActive(newCallId, call.info, idOf(held), infoOf(held));
    }

    @Implementation
    protected static void ignoreCall(CcallId callId) {
        Call call = get(callId);
        if (call != null) end(call, LOG_REJECTED);
    }

    @Implementation
    protected static void rejectCall(CcallId callId) {
        ignoreCall(callId);
    }

    @Implementation
    protected static void endCall(CcallId callId) {
        Call call = get(callId);
        if (call != null) end(call, call.outgoing ? LOG_OUTGOING : (call.answered ? LOG_INCOMING : LOG_REJECTED));
    }

    @Implementation
    protected static void holdCall(CcallId callId) {
        Call call = get(callId);
        if (call == null) return;
        call.state = CcallInfo.eCallStateHeld;
        call.info.setCallState(CcallInfo.eCallStateHeld);
        Call active = find(CcallInfo.eCallStateActive);
        CphoneView.setCallOnHold(callId, call.info, idOf(active), infoOf(active));
    }

    @Implementation
    protected static void resumeCall(CcallId callId) {
        Call call = get(callId);
        if (call == null) return;
        Call active = find(CcallInfo.eCallStateActive);
        if (active != null) {
            active.state = CcallInfo.eCallStateHeld;
            active.info.setCallState(CcallInfo.eCallStateHeld);
        }
        call.state = CcallInfo.eCallStateActive;
        call.info.setCallState(CcallInfo.eCallStateActive);
        CphoneView.setCallActive(callId, call.info, idOf(active), infoOf(active));
    }

    @Implementation
    protected static boolean isHoldPossible(CcallId callId) {
        return get(callId) != null;
    }

    @Implementation
    protected static void swapCalls(CcallId activeCallId, CcallId heldCallId) {
        Call active = get(activeCallId);
        Call held = get(heldCallId);
        if (active == null || held == null) return;
        active.state = CcallInfo.eCallStateHeld;
        active.info.setCallState(CcallInfo.eCallStateHeld);
        held.state = CcallInfo.eCallStateActive;
        held.info.setCallState(CcallInfo.eCallStateActive);
        CphoneView.setInputModeSwap(heldCallId, activeCallId);
        CphoneView.setCallActive(heldCallId, held.info, activeCallId, active.info);
    }

    @Implementation
    protected static void transferCall(CcallId callId, String number, String sipHeader) {
        Call call = get(callId);
        if (call == null) return;
        CphoneView.setCallTransferring(callId, call.info, number, new CcallId(), new CcallInfo());
        transfers.add(call.info.getNumber() + ">" + number);
        end(call, call.outgoing ? LOG_OUTGOING : LOG_INCOMING);
    }

    @Implementation
    protected static void transferCalls(CcallId firstCallId, CcallId secondCallId) {
        Call first = get(firstCallId);
        Call second = get(secondCallId);
        if (first == null || second == null) return;
        CphoneView.setCallTransfer(firstCallId, first.info, secondCallId, second.info);
        transfers.add(first.info.getNumber() + ">" + second.info.getNumber());
        end(first, first.outgoing ? LOG_OUTGOING : LOG_INCOMING);
        end(second, second.outgoing ? LOG_OUTGOING : LOG_INCOMING);
    }

    @Implementation
    protected static void setCallTransfer(boolean enable) {
        callTransferEnabled = enable;
    }

    @Implementation
    protected static void sendDtmf(String digits) {
        Call active = find(CcallInfo.eCallStateActive);
        if (active != null) active.dtmf.append(digits);
    }

    @Implementation
    protected static void muteMic(boolean mute) {
        micMuted = mute;
        CphoneView.onMicMuteEvent();
    }

    @Implementation
    protected static boolean isMicMuted() {
        return micMuted;
    }

    @Implementation
    protected static void useLoudSpeaker(boolean enable) {
        loudSpeaker = enable;
        CphoneView.onLoudSpeakerEvent();
    }

    @Implementation
    protected static boolean isLoudSpeakerOn() {
        return loudSpeaker;
    }

    @Implementation
    protected static int getVolume() {
        return volume;
    }

    @Implementation
    protected static void setVolume(int newVolume, boolean save) {
        volume = newVolume;
        CphoneView.onVolumeEvent();
    }

    @Implementation
    protected static void increaseVolume(int step) {
        setVolume(volume + step, false);
    }

    @Implementation
    protected static void decreaseVolume(int step) {
        setVolume(Math.max(0, volume - step), false);
    }

    @Implementation
    protected static void refreshCallState() {
        Call incoming = find(CcallInfo.eCallStatePending);
        Call active = find(CcallInfo.eCallStateActive);
        Call held = find(CcallInfo.eCallStateHeld);
        if (incoming != null && !incoming.outgoing) {
            CphoneView.setCallIncoming(incoming.id, incoming.info, idOf(active), infoOf(active), idOf(held), infoOf(held));
        } else if (active != null) {
            CphoneView.setCallActive(active.id, active.info, idOf(held), infoOf(held));
        } else if (held != null) {
            CphoneView.setCallOnHold(held.id, held.info, new CcallId(), new CcallInfo());
        } else {
            CphoneView.setCallsIdle(false, registered);
        }
    }

    @Implementation
    protected static String getAudioProviderVersion() {
        return "stand-in";
    }

    // ---- helpers

    private static void register() {
        if (!voipEnabled) return;
        if (!networkConnected) {
            // A REGISTER that cannot be sent fails.
            CphoneView.setVoipRegistrationFailed(CphoneView.PHONE_RES_NETWORK_LOST, 0);
            return;
        }
        registered = true;
        CphoneView.setVoipRegistrationStatus(CphoneView.PHONE_RES_OK, REGISTRATION_EXPIRY_SECONDS);
    }

    private static void end(Call call, int logType) {
        calls.remove(call);
        call.info.setCallState(CcallInfo.eCallStateEnded);
        long now = System.currentTimeMillis() / 1000;
        CcallLogDatabase.addItem(new CcallLogItem(call.info.getNumber(), call.info.getName(), call.info.getNameType(),
                logType, call.startSec, now));
        if (!call.outgoing && !call.answered) CphoneView.stopIncomingRinging(call.id);
        CphoneView.setInputModeEnd(call.id, false);
        idleOrCurrent();
    }

    private static void idleOrCurrent() {
        if (calls.isEmpty()) {
            CphoneView.setCallsIdle(false, registered);
        } else {
            refreshCallState();
        }
    }

    private static Call get(CcallId id) {
        if (id == null || !id.isInitialized()) return null;
        for (Call call : calls) {
            if (call.id.getCallId() == id.getCallId()) return call;
        }
        return null;
    }

    private static Call find(int state) {
        for (Call call : calls) {
            if (call.state == state) return call;
        }
        return null;
    }

    private static CcallId idOf(Call call) {
        return call == null ? new CcallId() : call.id;
    }

    private static CcallInfo infoOf(Call call) {
        return call == null ? new CcallInfo() : call.info;
    }
}
