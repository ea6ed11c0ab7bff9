/*
 * Call screen for a connected, dialing, held or about-to-dial call. Each show method stores the
 * call ids and infos in fields shared through CallView, then refreshes the buttons, display and
 * avatar, and toggles the timer, status text and network icon for that state. A self-reposting
 * runnable on the view's handler updates the shown duration once a second. It stops when the
 * active call's state is no longer positive, and onCallUpdated removes any pending run.
 */
package com.ixsarix.uniphone.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;

@SuppressLint("ViewConstructor")
public class ActiveCallView extends CallView {

    /**
     * Uptime in milliseconds at which the current call was shown; it is the base passed to the
     * duration formatter.
     */
    private long callStartTime = 0;
    private final Handler handler = new Handler();

    // Refreshes the shown call duration every second while the call is active
    private final Runnable mDurationUpdater = new Runnable() {
        @Override
        public void run() {
            // Reposts itself only while the state is positive, so resetView setting it to -1 ends
            // the loop at the next tick.
            if (activeCallInfo != null && activeCallInfo.getCallState() > 0) {
                setCallDuration(UiUtilities.formatElapsedTime(callStartTime, activeCallInfo.getDuration()));
                ActiveCallView.this.handler.postAtTime(ActiveCallView.this.mDurationUpdater, SystemClock.uptimeMillis() + 1000L);
            }
        }
    };

    ActiveCallView(Activity parent) {
        super(parent, LayoutIds.calls_active_view);
        initButtons();
        initEndCallButton();
    }

    @Override
    public void onCallUpdated() {
        // Drops the pending duration tick; a later showActiveCall posts a fresh one.
        handler.removeCallbacks(mDurationUpdater);
    }

    public void showActiveCall(final CcallId activeCall, final CcallInfo activeCallInfo,
                               final CcallId secondCall, final CcallInfo secondCallInfo)
    {
        UniPhoneLog.d("ActiveCallView", "CallIdCurrent: " + activeCall);

        // The ids and the active info are written as CallView statics, so they are shared across
        // the call views.
        CallView.activeCallId = activeCall;
        CallView.activeCallInfo = activeCallInfo;
        CallView.secondCallId = secondCall;
        this.secondCallInfo = secondCallInfo;
        dtmfDigits = "";
        endCallButton.setVisibility(View.VISIBLE);
        callAudioButtons.setVisibility(View.VISIBLE);
        updateAllButtons();
        refreshDisplay();
        updateAvatar();
        // The timer base is reset before the first tick is posted, so that tick already uses the
        // new base.
        callStartTime = SystemClock.uptimeMillis();
        handler.post(mDurationUpdater);
        showCallTimer();
        showNetworkQualityIcon();
    }

    public void showDialingView(final CcallId activeCall, final CcallInfo activeCallInfo,
                                final CcallId secondCall, final CcallInfo secondCallInfo)
    {
        UniPhoneLog.d("ActiveCallView", "initialize Dialing View");
        CallView.activeCallId = activeCall;
        CallView.activeCallInfo = activeCallInfo;
        CallView.secondCallId = secondCall;
        this.secondCallInfo = secondCallInfo;
        endCallButton.setVisibility(View.VISIBLE);
        refreshDisplay();
        updateAvatar();
        updateAllButtons();
        showCallStatusText();
        hideNetworkQualityIcon();
    }

    public void resetView() {
        // Marks both calls with state -1, so the display and buttons refresh for no call and the
        // duration loop stops. The keypad is hidden only when there was an active call info.
        if (activeCallInfo != null) {
            activeCallInfo.setCallState(-1);
            hideKeypad();
        }
        if (secondCallInfo != null) {
            secondCallInfo.setCallState(-1);
        }
        endCallButton.setVisibility(View.INVISIBLE);
        refreshDisplay();
        updateAvatar();
        updateAllButtons();
        showCallStatusText();
        setCallDuration("");
        hideNetworkQualityIcon();
    }

    public void showOnHoldView(final CcallId activeCall, final CcallInfo activeCallInfo,
                               final CcallId secondCall, final CcallInfo secondCallInfo)
    {
        UniPhoneLog.d("ActiveCallView", "initialize onHold View");
        CallView.activeCallId = activeCall;
        CallView.activeCallInfo = activeCallInfo;
        CallView.secondCallId = secondCall;
        this.secondCallInfo = secondCallInfo;
        updateAllButtons();
        refreshDisplay();
        updateAvatar();
        // The timer base is reset here, but no duration tick is posted.
        callStartTime = SystemClock.uptimeMillis();
        showCallTimer();
        hideNetworkQualityIcon();
        hideKeypad();
    }

    public void showPreDialingView(final CcallInfo activeCallInfo) {
        UniPhoneLog.d("ActiveCallView", "initialize PreDialing View");
        // No call id exists yet before dialing, so only the info is kept and the status text is
        // cleared.
        CallView.activeCallId = null;
        CallView.activeCallInfo = activeCallInfo;
        endCallButton.setVisibility(View.VISIBLE);
        refreshDisplay();
        updateAvatar();
        setCallStatus("");
        showCallStatusText();
        hideNetworkQualityIcon();
    }

}
