package com.ixsarix.uniphone.phone;

import app.codec.AudioRouteListener;

import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;
import com.ixsarix.uniphone.wrappers.CcellPhoneSignal;
import com.ixsarix.uniphone.wrappers.Crssi;
import com.ixsarix.uniphone.wrappers.CrtcpStats;

/**
 * Call-event callbacks from the phone service to the attached view; inherits audio route
 * callbacks.
 */
public interface PhoneCallEvents extends AudioRouteListener {

	/**
	 * Called before dialing starts, so the active call view can show its pre-dial state.
	 */
	void onCallPreDial(boolean isConnected, CcallInfo callInfo);

	/**
	 * Resets the network quality indicator level.
	 */
	void resetNqi();

    /**
     * @param toCs true if VoIP to CS handover, false if CS to VoIP
     */
    void onHandoverStatus(boolean toCs);

    /**
     * Sets the call active.
     */
    void onCallActive(CcallId cid, CcallInfo ci, CcallId prevCallId,CcallInfo prevCallInfo);

    /**
     * Set the phone status.
     *
     * @param isConnected the is connected
     * @param isTlsConnected the is tls connected
     */
    void onIdleStatus(boolean isConnected, boolean isTlsConnected);

    /**
     * Updates the network status text of the current call view.
     */
    void updateNetworkStatus(Crssi crssi, CcellPhoneSignal ccellPhoneSignal);

    /**
     * Handles setting the reconnecting text into the call status text view.
     *
     * @param inProgress
     */
    void onReconnecting(boolean inProgress);

    /**
     * Sets the call on hold.
     */
    void onCallOnHold(CcallId cid, CcallInfo ci, CcallId prevCallId, CcallInfo prevCallInfo);

    /**
     * Sets the call ringing.
     * @param cid
     * @param ci, prevCallId , prevCallInfo
     */
    void onCallRinging(CcallId cid, CcallInfo ci, CcallId prevCallId,CcallInfo prevCallInfo);

    /**
     * Called when a call's info changes; the fragment's implementation does nothing with it.
     */
    void onCallInfoChanged(CcallId cid, CcallInfo ci);

    /**
     * this method set its state on Call Screen View so Buttons are displayed in its proper state order
     */
    void onCallSwapped(CcallId cid, CcallInfo ci, CcallId prevCallId,CcallInfo prevCallInfo);

    /**
     * Sets that the phone is Idle.
     */
    void onCallsIdle(boolean isConnected, boolean isTlsConnected);

    /**
     * This method will receive the latest MediaRtcpStats
     *
     * @param stats The latest reading of media rtcp stats.
     */
    void onMediaStats(CcallId cid, CrtcpStats stats);

    /**
     * Gets the call state.
     * @return the call state
     */
    int getCallState();

    /**
     * Sets the call incoming.
     *
     * @param cid
     * @param ci
     * @param prevCallId
     * @param prevCallInfo
     * @param listeningCallId
     * @param listeningCallInfo
     */
    void onCallIncoming(CcallId cid, CcallInfo ci, CcallId prevCallId,CcallInfo prevCallInfo, CcallId listeningCallId,CcallInfo listeningCallInfo);

    /**
     * Sets the call ended.
     */
    void onCallEnded();

    /**
     * Dispatches the supplementary information such as call flags changed.
     */
    void onCallFlagChanged(CcallId cid, boolean en);

    /**
     * Sets the call failure.
     * @param failure the fail
     * @param psapRetryCount PSAP retry count
     */
    void onCallFailed(int failure, int psapRetryCount);

    /**
     * The fragment's implementation names the second flag bluetoothOn and ignores both arguments.
     */
    void onAudioStateChanged(boolean speaker, boolean muted);

    /**
     * Notifies that the phone view was closed; the fragment's implementation does nothing.
     */
    void onPhoneViewClosed();

	/**
	 * The first pair is the call being dialed; the second pair is passed along with it to the
	 * view.
	 */
	void onCallDialing(CcallId cid, CcallInfo ci, CcallId prevCallId, CcallInfo prevCallInfo);

}
