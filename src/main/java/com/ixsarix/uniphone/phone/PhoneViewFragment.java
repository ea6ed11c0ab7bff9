/*
 * Turns call and audio events into screen changes for the calling UI, using a view flipper that
 * holds an incoming-call view and an active-call view, each built the first time it is needed. In
 * onCreateView the fragment binds to UniPhoneService; once connected it registers itself and the
 * activity window with the service through attachView and, if the engine is ready, asks for a call
 * state refresh. Call events such as dialing, active, hold and incoming store a callState value,
 * pass the current and previous call pairs to the hosting activity (cast to CallScreenView), and
 * pick a view through switchView, which tracks currentViewId. Audio listener events are posted to
 * the UI thread as runnables that refresh the buttons of whichever view is showing. callState and
 * currentViewId are saved and restored with the instance state, and callFailed keeps a failure
 * message on screen when the call ends.
 */
package com.ixsarix.uniphone.phone;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.analytics.VisibilityHandler;
import app.codec.AudioController;
import app.permission.PermissionHelper;

import com.ixsarix.uniphone.CallScreenView;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.BoolResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.widgets.PhoneViewFlipper;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;
import com.ixsarix.uniphone.wrappers.CcellPhoneSignal;
import com.ixsarix.uniphone.wrappers.Crssi;
import com.ixsarix.uniphone.wrappers.CrtcpStats;

/**
 * The Class PhoneViewFragment is the UI aspect of the Phone; it's
 * responsible for Dialing as well as providing several methods
 * for displaying call information.
 */
public class PhoneViewFragment extends Fragment implements PhoneCallEvents {

    /**
     * The hosting activity, cast in onActivityCreated; it is null until then, and most event
     * methods call it without a null check, so they need the activity to have been created first.
     */
    private CallScreenView callScreenView;

    /** The currently active view. */
    private int currentViewId = -1;

    /** The view flipper used to switch between the different views. */
    private PhoneViewFlipper viewFlipper = null;

    /** Local reference to the bound UniPhone Service. */
    private UniPhoneService uniPhoneService = null;

    /**
     * Set by onCallFailed and cleared by pre-dial, incoming, reconnect end and call end; while it
     * is true, onCallEnded leaves the failure text in place instead of writing the ended status.
     */
    private boolean callFailed = false;

    /**
     * The current state of the phone call, this is set by the different
     * 'set' methods in this class.
     */
    private int callState = 1;

    /**
     * Responsible for binding this activity to the service that will control
     * the connection and listen for new calls to be received
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        // The service instance comes from the static getInstance, not from the binder argument, so
        // attachView is only called when that instance and the activity both exist.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            UniPhoneLog.d("PhoneViewFragment", ":onServiceConnected()");

            Activity mainActivity = getActivity();
            uniPhoneService = UniPhoneService.getInstance();

            if ((mainActivity != null) && (uniPhoneService != null)) {
                uniPhoneService.attachView(PhoneViewFragment.this, mainActivity.getWindow());
            }

            // The refresh is only requested once the engine reports ready; otherwise nothing is
            // asked of the engine at connect time.
            if (UniPhoneService.isEngineReady()) {
                UniPhoneLog.d("PhoneViewFragment", "refresh call state");
                Cphone.refreshCallState();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes onDestroy skip the detach call.
            UniPhoneLog.d("PhoneViewFragment", ":onServiceDisconnected()");
            uniPhoneService = null;
        }
    };

    /**
     * Inner class handles updating the audio button in response to a
     * bluetooth event.
     */
    private final Runnable updateViewRunnable = new Runnable() {
        // Posted by onHeadsetAvailabilityChanged; the view is looked up by currentViewId when the
        // UI thread runs it, so it updates whichever view is showing at that moment, not the one
        // showing when the event arrived.
        @Override
        public void run() {
            // Update button for current call view.
            View currentView = viewFlipper.getKeyedView(currentViewId);
            if (currentView != null) {
                ((CallView)currentView).onAudioStateChanged(uniPhoneService.getAudioController());
            }
        }
    };

    /**
     * Inner class handles updating the audio button in response to audio
     * being routed.
     */
    private final Runnable routeChangedRunnable = new Runnable() {

        // Same work as updateViewRunnable, but posted from onAudioRouteChanged.
        @Override
        public void run() {
            // Check for keyed view
            View currentView = viewFlipper.getKeyedView(currentViewId);
            if (currentView != null) {
                AudioController audioController = uniPhoneService.getAudioController();
                ((CallView)currentView).onAudioStateChanged(audioController);
            }
        }
    };

    /**
     * Inner class handles updating the mic mute state of the current call view.
     */
    private final Runnable micMuteRunnable = new Runnable() {
        // Posted by onMicMuteChanged; the muted flag is not passed in, so the view reads the mute
        // state from the service's audio controller.
        @Override
        public void run() {
            View currentView = viewFlipper.getKeyedView(currentViewId);
            if (currentView != null) {
                CallView callView = (CallView) currentView;
                callView.onMuteStateChanged(uniPhoneService.getAudioController());
            }
        }
    };

    /**
     * Lazily create the given view id.
     */
    private boolean ensureCallView(int viewId) {
        // Without an activity no view can be built, so the flipper is left unchanged and false is
        // returned.
        FragmentActivity a = getActivity();
        if (a == null) {
            return false;
        }
        boolean created = false;
        // Only ids 2 and 3 build a view, so any other id leaves the flipper unchanged and returns
        // false. For example, the first switchView(3) adds an ActiveCallView and returns true; a
        // second call finds the keyed view and returns false. switchView ignores this result.
        if (!viewFlipper.hasKeyedView(viewId)) {
           CallView view = null;
           switch (viewId) {
           case 2:
               view = new IncomingCallView(a);
               break;
           case 3:
               view = new ActiveCallView(a);
               break;
           }
           if (view != null) {
               viewFlipper.addKeyedView(viewId, view);
               created = true;
           }
        }
        return created;
    }

    /**
     * this method is responsible for the application's logic on how
     * and when to display the call status with or without a timer.
     * @param activeCallView
     */
    private void updateCallStatusText(ActiveCallView activeCallView){
    	// Called from onReconnecting when reconnecting ends, to rebuild the status for the stored
    	// callState. 0 writes the ended text with the timer and skips the final setCallStatus; 2,
    	// 5 and 3 each map to a status string; any other value, such as 4 after a hold or 7 after
    	// a swap, leaves the string empty, so the status text is cleared.
    	String callStatus = "";
    	switch (callState) {
		case 0:
			callStatus = getString(StringResourceIds.dialing_view_call_state_ended);
			activeCallView.setCallStatusWithCallTimer(callStatus);
			break;
		case 2:
			callStatus = getString(StringResourceIds.dialing_view_call_state_outgoing_call);
			break;
		case 5:
			callStatus = getString(StringResourceIds.incoming_view_call_state_incoming_call);
			break;
		case 3:
			callStatus = getString(StringResourceIds.active_view_call_state_on_call);
			break;
		}
    	if (callState != 0){
    		// The call is in progress; display the status accordingly:
    		activeCallView.setCallStatus(callStatus);
    	}
    }

    /* (non-Javadoc)
     * @see PhoneCallEvents#onCallPreDial(boolean, CcallInfo)
     */
    @Override
    public void onCallPreDial(final boolean isConnected, final CcallInfo callInfo) {
        UniPhoneLog.d("PhoneViewFragment", "setCallPreDial()");
        // A new attempt starts with no failure recorded, so a later onCallEnded shows the ended
        // text; callState is not changed here.
        callFailed = false;
        if (callScreenView != null)
            callScreenView.onStateChanged(1);
        // switchView returns null when the flipper has not been created yet, hence the check.
        ActiveCallView cv = (ActiveCallView) switchView(3);
        if (cv != null) {
            cv.showPreDialingView(callInfo);
        }
    }

    /* (non-Javadoc)
     * @see PhoneCallEvents#resetNqi()
     */
    @Override
    public void resetNqi() {
        Csettings.setNqiCalculatedLevel(-1);
    }
    /**
     * Comes from AudioRouteListener rather than PhoneCallEvents; when the fragment has no activity
     * the event is dropped.
     */
    @Override
    public void onMicMuteChanged(final boolean muted) {
        UniPhoneLog.d("PhoneViewFragment", "onMicMuteEvent");
        Activity a = getActivity();
        if (a != null) {
            a.runOnUiThread(micMuteRunnable);
        }
    }

    /* (non-Javadoc)
     * @see PhoneCallEvents#onHandoverStatus(boolean)
     */
    @Override
    public void onHandoverStatus(boolean toCs) {
        // Reads keyed view 3 directly instead of calling switchView, so the displayed view does
        // not change, and nothing happens if the active view was never built.
        ActiveCallView callView = (ActiveCallView) viewFlipper.getKeyedView(3);
        if (callView != null) {
            int msgId = toCs ? StringResourceIds.active_view_call_state_handover_to_cs : StringResourceIds.active_view_call_state_handover_to_voip;
            callView.setCallStatus(getString(msgId));
        }
    }

    /**
     * Sets the call active.
     * @param cid
     * @param ci
     */
    @Override
    public void onCallActive(
            CcallId cid,
            CcallInfo ci,
            CcallId prevCallId,
            CcallInfo prevCallInfo) {
        UniPhoneLog.d("PhoneViewFragment", "setCallActive()");

        // Stored before the screen updates so getCallState reports the active state to anyone
        // asking during them.
        callState = 3;

        ci.setCallState(2);
        // prevCallInfo is dereferenced without a check, so callers must pass a non-null object
        // even when there is no previous call.
        prevCallInfo.setCallState(1);
        Activity a = getActivity();
        if (a != null) {
            // Makes the hardware volume keys adjust the voice call stream while the call is
            // active.
            a.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }

        // The state change is sent only when cid is not already the screen's active call.
        if(!callScreenView.isActiveCall(cid))
            callScreenView.onStateChanged(1);
        ActiveCallView cv = (ActiveCallView) switchView(3);
        if (cv != null) {
            callScreenView.onCallsChanged(cid, ci,prevCallId, prevCallInfo);
            cv.showActiveCall(cid, ci,prevCallId, prevCallInfo);
            String callingMethod = getString(StringResourceIds.active_view_call_state_cs_active);
            // Example: a VoIP call id in dual mode shows the VoIP-active text, a VoIP id otherwise
            // shows the plain on-call text, and any other id keeps the CS-active text.
            if (cid.isVoipCallId()) {
                callingMethod =
                        FeatureManager.isDualMode() ? getString(StringResourceIds.active_view_call_state_voip_active)
                                : getString(StringResourceIds.active_view_call_state_on_call);
            }
            cv.setCallStatus(callingMethod);
        }
        Csettings.setNqiCalculatedLevel(2);
    }

    /* (non-Javadoc)
     * @see PhoneCallEvents#onAudioRoutingFailed(int)
     */
    @Override
    public void onAudioRouteFailed(final int failedReason) {
        UniPhoneLog.d("PhoneViewFragment", "onAudioRoutingFailed");
        final Activity activity = getActivity();
        // Only failedReason 2 is acted on; every other reason is ignored.
        if ((activity != null) && (failedReason == 2)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // currentViewId is read when the runnable runs, so the update and toast follow
                    // the view showing at that moment and are skipped if there is none.
                    View currentView = viewFlipper.getKeyedView(currentViewId);
                    if (currentView != null) {
                        // Update button for current call view
                        AudioController audioController = uniPhoneService.getAudioController();
                        ((CallView) currentView).onAudioStateChanged(audioController);
                        // The failure toast is only shown below Android 12
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            UiUtilities.showToast(activity, StringResourceIds.phone_res_failed_to_connect_bluetooth_headset);
                        }
                    }
                }
            });

        }
    }

    /**
     * Set the phone status.
     * @param isConnected
     * @param isTlsConnected
     */
    @Override
    public void onIdleStatus(boolean isConnected, boolean isTlsConnected) {
        UniPhoneLog.d("PhoneViewFragment", "setIdlePhoneStatus(" + isConnected + ", " + isTlsConnected + ")");
        // Both flags are only logged; the screen gets null for every call so it shows no calls.
        callScreenView.onCallsChanged(null, null, null, null);
    }

    /**
     * Updates the network status text of the current call view.
     */
    @Override
    public void updateNetworkStatus(Crssi crssi, CcellPhoneSignal ccellPhoneSignal) {
        // The text stays empty when the VoIP phone is not ready, and nothing happens if no view is
        // keyed by currentViewId, for example while it is still -1.
        String callType = "";

        CallView currentView = (CallView) viewFlipper.getKeyedView(currentViewId);
        if (!Cphone.isVoipPhoneReady() && (currentView != null)) {
            currentView.setNetworkStatusText(callType);
        } else if (currentView != null) {
            // In debuggable builds the Wi-Fi text adds the signal level: SSID "Office" with RSSI
            // -60 gives "Office: -60dB". Without Wi-Fi both branches show the cell operator name.
            if (FeatureManager.isDebuggable()) {
                if (crssi.isConnected()) {
                    callType = Integer.toString(crssi.getCurrentRssi());
                    callType = crssi.getCurrentSsid() + ": " + callType + "dB";
                } else {
                    callType = ccellPhoneSignal.getCurrentOperator();
                }
            } else {
                if (crssi.isConnected()) {
                    callType = crssi.getCurrentSsid();
                } else {
                    callType = ccellPhoneSignal.getCurrentOperator();
                }
            }
            currentView.setNetworkStatusText(callType);
        }
    }

    /**
     * Handles setting the reconnecting text into the call status text view.
     */
    @Override
    public void onReconnecting(final boolean inProgress) {
    	ActiveCallView activeCallView = (ActiveCallView) viewFlipper.getKeyedView(3);
        if(activeCallView != null){
        	UniPhoneLog.d("PhoneViewFragment", "setReconnecctingInProgress: " + inProgress);

        	// onCallFailed reads this flag and returns early while it is true, so failure text
        	// does not replace the reconnecting text.
        	activeCallView.reconnecting = inProgress;
            String callStatus = inProgress ? getString(StringResourceIds.active_view_call_state_reconnecting) : "";
            // When reconnecting ends, the failure marker is cleared and the status is rebuilt from
            // callState; while reconnecting, the reconnecting text is shown with the call timer.
            if(!inProgress){
				UniPhoneLog.d("PhoneViewFragment", "Clear Call from being failed");
				callFailed = false;
				updateCallStatusText(activeCallView);
            }else {
            	activeCallView.setCallStatusWithCallTimer(callStatus);
            }
        }
    }

    /**
     * Unlike onCallActive, the state change is sent every time, the status is cleared before the
     * hold view is shown, and the NQI level is reset to -1.
     */
    @Override
    public void onCallOnHold(CcallId cid, CcallInfo cinfo, CcallId prevCallId, CcallInfo prevCallInfo) {
        UniPhoneLog.d("PhoneViewFragment", "setCallOnHold()");

        callState = 4;

        cinfo.setCallState(1);
        prevCallInfo.setCallState(1);
        callScreenView.onStateChanged(1);
        Activity a = getActivity();
        if (a != null) {
            // Default
            a.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }

        ActiveCallView cv = (ActiveCallView) switchView(3);
        if (cv != null) {
        	cv.setCallStatus("");
            cv.showOnHoldView(cid, cinfo,prevCallId, prevCallInfo);
        }
        Csettings.setNqiCalculatedLevel(-1);
    }


    /**
     * callState is left unchanged here, so it keeps the previous value, such as 2 from
     * onCallDialing, and the screen's call pairs are not updated.
     */
    @Override
    public void onCallRinging(
            CcallId cid,
            CcallInfo cinfo,
            CcallId prevCallId,
            CcallInfo prevCallInfo) {
        UniPhoneLog.d("PhoneViewFragment", "setCallRinging()");

        prevCallInfo.setCallState(1);
        callScreenView.onStateChanged(1);

        ActiveCallView cv = (ActiveCallView) switchView(3);
        if (cv != null) {
            cv.showDialingView(cid, cinfo,prevCallId, prevCallInfo);
            String callingMethod = getString(StringResourceIds.dialing_view_call_state_cs_dialing);
            if (cid.isVoipCallId()) {
                callingMethod = FeatureManager.isDualMode() ?
                        getString(StringResourceIds.dialing_view_call_state_voip_ringing) :
                        getString(StringResourceIds.dialing_view_call_state_outgoing_call);

            }
            cv.setCallStatus(callingMethod);
        }
    }


    /**
     * No-op; changed call info is not applied here.
     */
    @Override
    public void onCallInfoChanged(CcallId cid, CcallInfo cinfo) {
    }

    /**
     * this method set its state on Call Screen View so Buttons are displayed in its proper state order
     */
    @Override
    public void onCallSwapped(CcallId cid, CcallInfo cinfo, CcallId prevCallId, CcallInfo prevCallInfo) {
        // Sends state 2 to the screen, where the other call events send 1, and does not switch the
        // flipper's view.
        callState = 7;
        callScreenView.onStateChanged(2);
        callScreenView.onCallsChanged(cid, cinfo,prevCallId, prevCallInfo);
    }

    @Override
    public void onCallsIdle(boolean isConnected, boolean isTlsConnected) {

        // Back to the field's initial value, which onSaveInstanceState also stores.
        callState = 1;

        Activity a = getActivity();
        if (a != null) {
            // Clears the lock-screen flag that onCallIncoming adds to this activity's own window.
            a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        UniPhoneLog.d("PhoneViewFragment", "setCallsIdle(" + isConnected +", " + isTlsConnected + ")");
        // Fire call ended only if the phone view is initialized.
        if(callScreenView!=null)
        	callScreenView.onStateChanged(0);
    }

    /**
     * Both reason values are ignored; the posted runnable reads the current route from the audio
     * controller.
     */
    @Override
    public void onAudioRouteChanged(int reason, int prevReason) {
        UniPhoneLog.d("PhoneViewFragment", "onAudioRouteChanged");
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(routeChangedRunnable);
        }
    }

    @Override
    public void onMediaStats(CcallId cid, CrtcpStats stats) {
        UniPhoneLog.d("PhoneViewFragment", "setMediaRtcpStats");
        View currentView = viewFlipper.getKeyedView(currentViewId);
        // The instanceof test also turns a missing view for currentViewId into a no-op.
        if (currentView instanceof CallView) {
            ((CallView) currentView).updateRtcpStats(cid, stats);
        }
    }

    @Override
    public void onHeadsetAvailabilityChanged() {
        UniPhoneLog.d("PhoneViewFragment", "onBluetoothEvent");
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(updateViewRunnable);
        }
    }

    @Override
    public int getCallState() {
        return callState;
    }

    /**
     * Switches to the incoming call view and shows the incoming call.
     */
    @Override
    public void onCallIncoming(CcallId cid, CcallInfo cinfo, CcallId prevCallId, CcallInfo prevCallInfo,CcallId listeningCallId, CcallInfo listeningCallInfo) {
        UniPhoneLog.d("PhoneViewFragment", "setCallIncoming()");

        // Stored before the views are touched so getCallState reports an incoming call during the
        // update.
        callState = 5;

        // The third pair passed to onCallsChanged is listeningCallId/listeningCallInfo, not
        // prevCallId/prevCallInfo.
        prevCallInfo.setCallState(2);
        // The previous call and the listening call receive different states here: the previous one
        // gets 2 and the listening one 1.
        listeningCallInfo.setCallState(1);
        // Reset failed marker
        callFailed = false;

        callScreenView.onStateChanged(1);
        callScreenView.onCallsChanged(cid, cinfo,listeningCallId, listeningCallInfo);

        // Casts to BaseCallActivity; a different host activity type would throw here.
        BaseCallActivity activity = (BaseCallActivity) getActivity();
        if (activity != null) {
            // While ringing, the volume keys adjust the ring stream instead of the voice call
            // stream.
            activity.setVolumeControlStream(AudioManager.STREAM_RING);
            Window window = activity.getWindow();
            // Show over the lock screen
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            // The status is then set through getCurrentView, which after this switch is the same
            // incoming view.
            IncomingCallView icv = (IncomingCallView) switchView(2);
            if (icv != null) {
                icv.showIncomingCall(cid, cinfo,prevCallId, prevCallInfo,listeningCallId, listeningCallInfo);
                String callingMethod = getString(StringResourceIds.incoming_view_call_state_cs_incoming);
                if (cid.isVoipCallId()) {
                    callingMethod = FeatureManager.isDualMode() ?
                            getString(StringResourceIds.incoming_view_call_state_voip_incoming) :
                            getString(StringResourceIds.incoming_view_call_state_incoming_call);
                }
                ((IncomingCallView) viewFlipper.getCurrentView()).setCallStatus(callingMethod);
            }
            // The permission request is made only when a host activity exists, after the incoming
            // view is shown.
            PermissionHelper.handlePermissionRequest(activity, 1011, true);
        }
    }

    /**
     * Sets the call ended.
     */
    @Override
    public void onCallEnded() {
        // Set first so the ended state is recorded even if the view update below throws.
        callState = 0;
        // Any exception during the view update is logged, and callFailed is still cleared at the
        // end.
        try{
	        ActiveCallView cv = (ActiveCallView) switchView(3);
	        if (cv != null) {
	        	// Updating the information in case an update is needed from the status
	        	if(callScreenView.getCallState()!=0)
	        		callScreenView.onStateChanged(1);
	        	if(!this.callFailed)
	        		cv.setCallStatusWithCallTimer(getString(StringResourceIds.dialing_view_call_state_ended));
	        	else
                    UniPhoneLog.d("PhoneViewFragment", "Call has a failure retain status message");
	
	            // Called after the status text is written, and before the volume stream and window
	            // flags are reset.
	            cv.resetView();
	            Activity a = getActivity();
	            if (a != null) {
	                // Reset volume stream
	                a.setVolumeControlStream(AudioManager.STREAM_RING);
	                // Stop showing over the lock screen
	                Activity activity = a.getParent();
	                // These flags are cleared on the parent activity's window, matching where
	                // switchView adds them; onCallsIdle clears only the lock-screen flag on the
	                // fragment's own activity.
	                if (activity != null) {
	                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	                }
	            }
	            Csettings.setNqiCalculatedLevel(-1);
	        }
        }catch (Exception e) {
        	UniPhoneLog.w("PhoneViewFragment", "Failed to Set CallEnded View because of exception: " + e.getMessage());
		}
      // Cleared on every path, so a failure only affects the one onCallEnded that follows it.
      callFailed = false;
    }

    /**
     * No-op; flag changes are not shown here.
     */
    @Override
    public void onCallFlagChanged(CcallId cid, boolean en) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement CallScreenView, or this cast throws.
        callScreenView = (CallScreenView) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UniPhoneLog.d("PhoneViewFragment", "PhoneViewFragment onCreateView");

        View view = inflater.inflate(LayoutIds.uniphone_calls, container, false);

        getResources().getBoolean(BoolResourceIds.ShowContactImage);

        // viewFlipper is only set here, and the runnables, event methods and onDestroy use it
        // without a null check, so they need the view to have been created.
        viewFlipper = (PhoneViewFlipper) view.findViewById(ViewIds.uniphone_calls_flipper);

        // Connect to Service
        Activity a = getActivity();
        if (a != null) {
            // Binding goes through the Application so that onDestroy can unbind the same
            // connection through getApplication.
            Intent intent = new Intent(a, UniPhoneService.class);
            // Bind to Service
            a.getApplication().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

            a.getApplicationContext();
        }

        // Restores the saved state. A saved id of 3 rebuilds the active view and shows it; the
        // default -1 equals the initial currentViewId, so switchView just returns the current
        // view.
        if (savedInstanceState != null) {
            callState = savedInstanceState.getInt("CallState", 1);
            int tmp = savedInstanceState.getInt("CurrentViewId", -1);
            switchView(tmp);
        }

        return view;
    }

    @Override
    public void onDestroy() {
    	// Lets the outgoing view finish its update before the service reference is dropped.
    	CallView currentView = (CallView) viewFlipper.getCurrentView();
    	if(currentView!=null)
    		currentView.onCallUpdated();
        // Detach View from service
        if (uniPhoneService != null)
            uniPhoneService.attachView(null, null);

        Activity a = getActivity();
        if (a != null) {
            // Unbind from Service
            a.getApplication().unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Visibility is reported with key 1 as hidden on pause and as visible on resume.
        VisibilityHandler.setVisibilityState(1, false);
        super.onPause();
    }

    @Override
    public void onResume() {
        VisibilityHandler.setVisibilityState(1, true);
        super.onResume();

        // Dismiss full screen notification if any when the user open back the application
        final Context context = getContext();
        // The full-screen incoming notification is only cancelled on Android 10 and later, when a
        // context is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context != null) {
            UniPhoneLog.d("PhoneViewFragment", "Dismiss Fullscreen Notification");
            CallNotifications.cancelIncomingNotification(context);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        // Both values are read back in onCreateView, with defaults -1 and 1.
        out.putInt("CurrentViewId", currentViewId);
        out.putInt("CallState", callState);
        super.onSaveInstanceState(out);
    }

    /**
     * Gets the current view id.
     * @return the current view id
     */
    public int getCurrentViewId() {
        return currentViewId;
    }

    /** (non-Javadoc)
     * @see PhoneCallEvents#onCallFailed(int, int)
     */
    @Override
    public void onCallFailed(int failure, int psapRetryCount) {
        // The active view is shown first. While it is reconnecting the method returns before
        // callFailed is set, so a later onCallEnded shows the ended text.
        CallView currentView  = switchView(3);
        if(currentView != null){
        	//If we are reconnecting then leave failure logic and let reconnecting messages be shown
        	if(currentView.reconnecting)
        		return;
            // failure is used directly as a string resource id.
            currentView.setCallStatusWithCallTimer(getString(failure));
            UniPhoneLog.d("PhoneViewFragment", "Mark Call as failed");
        }
        this.callFailed = true;
    }

    /**
     * Switch view by id. Lazily creates the view if necessary.
     */
    public CallView switchView(int viewId) {
        // Returns null only when the flipper does not exist yet; otherwise it returns the view for
        // viewId or the current one.
        CallView view = null;
        if (viewFlipper != null) {
            ensureCallView(viewId);
            // Asking for the already shown id returns it without calling onCallUpdated or touching
            // the window flags.
            if (viewId != currentViewId) {
                // Example: moving from view 2 to 3 calls onCallUpdated on the incoming view, shows
                // the active view and sets currentViewId to 3; on the first switch, from -1, no
                // old view is notified.
                if (currentViewId != -1) {
                    CallView current = ((CallView) viewFlipper.getCurrentView());
                    current.onCallUpdated();
                }
                view = ((CallView) viewFlipper.getKeyedView(viewId));
                viewFlipper.setDisplayedView(viewId);
                currentViewId = viewId; // because also used for updateNetworkStatus() callback

                // The phone view flipper is now displaying the incoming
                // call view or the active view which is showing the dial pad.
                // In either case, set the window to start on top of the
                // lock screen.
                if ((viewId == 2) || (viewId == 3)) {
                    Activity a = getActivity();
                    if (a != null) {
                        Activity activity = a.getParent();
                        if (activity != null) {
                            // The flags go on the parent activity's window and are only removed
                            // again by onCallEnded.
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                        }
                    }
                }
            } else {
                view = ((CallView) viewFlipper.getCurrentView());
            }
        }
        return view;
    }
	/**
	 * No-op; audio changes reach the views through the listener runnables above.
	 */
	@Override
	public void onAudioStateChanged(boolean speakerOn, boolean bluetoothOn) {
	}

    @Override
    public void onCallDialing(CcallId cid, CcallInfo cinfo, CcallId prevCallId, CcallInfo prevCallInfo) {
        UniPhoneLog.d("PhoneViewFragment", "setCallDialing()");

        // Stored before the screen is told, so getCallState reports dialing during the update.
        callState = 2;

        prevCallInfo.setCallState(1);
        callScreenView.onStateChanged(1);
        callScreenView.onCallsChanged(cid, cinfo, prevCallId, prevCallInfo);
        Activity a = getActivity();
        if (a != null) {
            a.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }

        ActiveCallView cv = (ActiveCallView) switchView(3);
        if (cv != null) {
            cv.showDialingView(cid, cinfo, prevCallId, prevCallInfo);
            String callingMethod = getString(StringResourceIds.dialing_view_call_state_cs_dialing);
            // A VoIP id in dual mode shows the VoIP dialing text, while onCallRinging shows VoIP
            // ringing for the same case; single mode shows the outgoing-call text.
            if (cid.isVoipCallId()) {
                callingMethod = FeatureManager.isDualMode() ?
                        getString(StringResourceIds.dialing_view_call_state_voip_dialing) :
                        getString(StringResourceIds.dialing_view_call_state_outgoing_call);
            }
            cv.setCallStatus(callingMethod);
        }
    }

	/**
	 * No-op; closing the phone view changes nothing here.
	 */
	@Override
	public void onPhoneViewClosed() {
	}

}
