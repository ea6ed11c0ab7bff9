/*
 * Declares what a call screen offers: reading the call state and the active call, receiving active
 * and held call changes, dialling, and setting call button icons and action items.
 * BaseCallActivity implements all of it except onNumberChanged and onStateChanged, which it leaves
 * to its subclasses.
 */
package com.ixsarix.uniphone;

import android.widget.ImageView;

import app.permission.ContactSelectionListener;
import app.tabbar.ActionItem;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;

public interface CallScreenView extends ContactSelectionListener {
    void setCallButtonIcon(ImageView button,String number);

    void onNumberChanged(String number);

    boolean isActiveCall(CcallId callId);

    int getCallState();

    void onCallsChanged(CcallId newCall, CcallInfo newCallInfo, CcallId newHeldCall, CcallInfo newHeldInfo);

    void onDialNumber(String number);

    void onStateChanged(int service);

    void configureCallAction(ActionItem item, String number);

    ImageView getStatusIcon();
}
