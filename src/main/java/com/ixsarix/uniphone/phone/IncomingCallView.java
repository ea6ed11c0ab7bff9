/*
 * Incoming call screen driven by a slide control. Sliding to answer calls Cphone.answerCall2 with
 * the incoming and background call ids, choosing whether the background call is held or ended.
 * Sliding to reject ignores the incoming call. showIncomingCall fills the shared CallView call
 * fields before the user acts, and any pending hold-or-end dialog is dismissed when a new incoming
 * call is shown or the call is updated.
 */
package com.ixsarix.uniphone.phone;

import android.annotation.SuppressLint;
import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.slider.AnswerRejectListener;
import app.slider.SlideController;

@SuppressLint("ViewConstructor")
public class IncomingCallView extends CallView {

    /**
     * Hold-or-end query about an existing call, kept in a field so later updates can dismiss it.
     */
    private MaterialDialog queryDialog = null;

    public IncomingCallView(Activity parent) {
        super(parent, LayoutIds.calls_incoming_view);
        SlideController answerView = findViewById(ViewIds.answer_reject_slider);
        // With the null parent passed here, onAnswer never shows the dialog and answers directly.
        AnswerRejectListener answerRejectListener = createAnswerRejectListener(null);
        answerView.setOnAnswerRejectListener(answerRejectListener);
        showCallStatusText();
    }

    private AnswerRejectListener createAnswerRejectListener(final FragmentActivity parent) {
        return new AnswerRejectListener() {
            @Override
            public void onAnswer() {
                UniPhoneLog.d("IncomingCallView", "OnAnswer");

                // Both ids are required; without them the slide has no effect.
                if ( activeCallId == null || backgroundCallId == null) return;
                // With no initialized second call, the dialog asks about the background call when
                // a parent is given, the background id is initialized and its info is known.
                // Otherwise the call is answered with false. An initialized second call makes the
                // third argument true.
                if (secondCallId == null || !secondCallId.isInitialized()) {
                    // If we already have an on-going call?
                    if ( parent != null && ( backgroundCallId.isInitialized())
                            && firstCallInfo != null)
                    {
                        // Build up and show the dialog box for the query
                        MaterialDialog.Builder dialog = new MaterialDialog.Builder(parent);
                        dialog.backgroundColorRes(ColorResources.backgroundColor);
                        dialog.contentColorRes(ColorResources.backgroundSecondaryContentColor);
                        dialog.content(String.format(parent.getString(StringResourceIds.incoming_multi_view_query), firstCallInfo.getDisplayName()));
                        dialog.positiveColorRes(ColorResources.DialogButtonColor);
                        dialog.positiveText(StringResourceIds.phone_menu_hold_call_label);

                        dialog.autoDismiss(true);
                        dialog.btnSelector(DrawableRes.list_selector);
                        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction action)
                            {
                                // The shared ids are checked again because they can change while
                                // the dialog is open. The hold button passes false; the end-call
                                // button below passes true.
                                if (activeCallId != null && backgroundCallId != null)
                                    Cphone.answerCall2(activeCallId, backgroundCallId, false);
                                queryDialog.dismiss();
                            }
                        });
                        dialog.negativeColorRes(ColorResources.DialogButtonColor);
                        dialog.negativeText(StringResourceIds.phone_menu_end_call_label);
                        dialog.onNegative(new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction action)
                            {
                                if (activeCallId != null && backgroundCallId != null)
                                    Cphone.answerCall2(activeCallId, backgroundCallId, true);
                                queryDialog.dismiss();
                            }
                        });
                        dialog.cancelable(true);
                        queryDialog = dialog.build();

                        // Show dialog!
                        queryDialog.show();

                        // The slider is reset so it can be used again while the dialog waits.
                        // Returning here avoids answering before a choice is made.
                        SlideController answerView = findViewById(ViewIds.answer_reject_slider);
                        answerView.reset();

                        return;
                    } else {
                        Cphone.answerCall2(activeCallId, backgroundCallId, false);
                    }
                }
                else
                    Cphone.answerCall2(activeCallId, backgroundCallId, true);
            }

            @Override
            public void onReject() {
                if (activeCallId != null) {
                    Cphone.ignoreCall(activeCallId);
                }
            }
        };
    }

    void showIncomingCall(final CcallId inCall,
                          final CcallInfo inCallInfo,
                          final CcallId incallCallId,
                          final CcallInfo incallCallInfo,
                          final CcallId secondCallId,
                          final CcallInfo secondCallInfo
    ) {

        // inCallInfo must be non-null, since its display name is read right away. The ids go to
        // CallView statics and the two infos to this view.
        CallView.activeCallId = inCall;
        CallView.activeCallInfo = inCallInfo;
        CallView.backgroundCallId = incallCallId;
        this.firstCallInfo =  incallCallInfo;
        CallView.secondCallId = secondCallId;
        this.secondCallInfo = secondCallInfo;
        setDisplayName(inCallInfo.getDisplayName());

        updateAvatar();
        hideNetworkQualityIcon();
        SlideController answerView = findViewById(ViewIds.answer_reject_slider);
        answerView.reset();

        // A dialog left over from an earlier call no longer applies to the new one.
        if ( queryDialog != null && queryDialog.isShowing())
            queryDialog.dismiss();
    }

    @Override
    public void onCallUpdated() {
        super.onCallUpdated();
        // Any call change invalidates the pending hold-or-end choice.
        if ( queryDialog != null && queryDialog.isShowing())
            queryDialog.dismiss();
    }
}
