/*
 * Base for call-capable screens: shares one view of the current call across every instance through
 * static fields, and uses callState to choose what dialling does and which icons and header title
 * to show. onCallsChanged stores the active and held calls, and the matching and transfer checks
 * compare numbers against the stored active call info. onCreate registers the screen with
 * SettingsStore for SIM and service changes, and onDestroy removes it. Permission results and
 * activity results go to PermissionHelper. onResume drives the permission prompts and enqueues the
 * service worker launch. Subclasses supply the status, error and notice display and the presenter.
 */
package com.ixsarix.uniphone;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import androidx.appcompat.app.AppCompatActivity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.network.DnsServersProvider;
import app.network.SipRegisterManager;
import app.permission.ContactSelectionListener;
import app.permission.PermissionHelper;
import app.permission.StatusListener;
import app.settings.ServiceStateListener;
import app.settings.SettingsStore;
import app.settings.SimController;
import app.tabbar.ActionItem;
import app.tabbar.TabBarHost;
import app.telephony.UssdHelper;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.phone.CallQueue;
import com.ixsarix.uniphone.phone.contacts.ContactLookup;
import com.ixsarix.uniphone.storage.SecurePrefs;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;
import com.ixsarix.uniphone.wrappers.Contact;

public abstract class BaseCallActivity extends AppCompatActivity implements ContactSelectionListener, CallScreenView, StatusListener, ServiceStateListener {

    /**
     * Request codes handed to PermissionHelper; REQUEST_NEW_CALL_PERMISSION comes back through
     * onPermissionRequest to place the pending call.
     */
    private static final int REQUEST_PHONE_PERMISSION = 1001;
    private static final int REQUEST_NEW_CALL_PERMISSION = 1002;
    private static final int REQUEST_OVERLAY_PERMISSION = 1013;
    /**
     * Stored in dialogState while the invalid SIM dialog is the one showing.
     */
    private static final int SIM_STATE_INVALID_SIM = 1;
    /**
     * The call fields are static, so a screen created mid-call sees the same calls as the screen
     * that received onCallsChanged.
     */
    static CcallId activeCall = null;
    static CcallId heldCall = null;

    static CcallInfo activeCallInfo = null;
    /**
     * Per the switch comments below: 0 means no call, 2 means a call in progress, 3 means adding
     * another call; 1 hides the header and leaves the buttons untouched.
     */
    static int callState = 0;

    private RelativeLayout callHeader = null;

    /**
     * These flags are static, so they outlive a single activity and are shared by every subclass.
     * permissionRequested stops onResume from asking again while a request is open, callEnded
     * stops onResume prompting once a request ends without an action, and showManualStartPrompt is
     * cleared after one overlay request.
     */
    private static boolean permissionRequested = false;
    private static boolean callEnded = false;
    private static boolean showManualStartPrompt = true;

    /**
     * Records which dialog is open, so onSimLockStateChanged dismisses only the invalid SIM dialog.
     */
    private int dialogState;

    private TextView callTitle = null;

    ImageView statusIcon = null;

    /**
     * The one dialog built by showErrorDialog; each new dialog replaces it after the old one is
     * dismissed.
     */
    private MaterialDialog dialog = null;

    /**
     * Read from a boolean resource in onCreate; onResume enqueues the service launch only when it
     * is set.
     */
    private boolean pushSupportEnabled;



    /**
     * Exact string match with no formatting: "0123" against an active "+44123" is false, so the
     * screen offers connect instead of transfer. Returns false when there is no active call info.
     */
    private boolean matchesActiveNumber(String number) {
        return activeCallInfo != null && activeCallInfo.getNumber().equals(number);
    }

    // Looks up the call header views and attaches the click listener.
    void bindCallHeader(View.OnClickListener clickListener) {
        // findViewById returns null when the layout lacks a view, so later code checks callHeader
        // and callTitle before using them.
        callHeader = findViewById(ViewIds.callHeader);
        callTitle = findViewById(ViewIds.callTitle);
        if (callHeader != null) {
            callHeader.setOnClickListener(clickListener);
        }
        try {
            statusIcon = findViewById(ViewIds.nqi);
        } catch (NoSuchFieldError error){
            // The view id is not present in every build.
        }
    }

    public boolean shouldShowCallHeader() {
        return true;
    }

    /**
     * Told after a number was dialled directly, as the keypad does for voicemail. Screens without
     * a call view have nothing to show.
     */
    public void onCallPlaced(String name, String number) {
    }

    public boolean isMultiCallSupported(){
        return true;
    }

    /**
     * Changes the icon only while a call is in progress, but always re-enables the button.
     */
    public void updateCallButton(ImageView button, String number) {
        if (callState == 2) {
            int resource = matchesActiveNumber(number) ? DrawableRes.ic_phone_transfer_24dp : DrawableRes.ic_phone_connect_24dp;
            button.setImageResource(resource);
        }
        button.setEnabled(true);
    }

    // Shows the call header with a title matching the call state, or hides it.
    void updateCallHeader(int state) {
        // Nothing to do before bindCallHeader has found a header view.
        if (callHeader == null) {
            return;
        }
        // States outside 0 to 3 leave the header as it was.
        switch (state) {
            case 0:
            case 1:
                callHeader.setVisibility(View.GONE);
                break;
            case 2:
                if (callTitle != null) {
                    callTitle.setText(StringResourceIds.call_header_connect);
                }
                callHeader.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (callTitle != null) {
                    callTitle.setText(StringResourceIds.call_header_add_call);
                }
                callHeader.setVisibility(View.VISIBLE);
                break;
        }
    }

    public abstract void showCallStatus(int count, int remaining, int totalWait);

    public abstract void showCallError(int errorCode, int param);

    public abstract void showCallNotice(int type, String callNumber, boolean showIcon);

    @Override
    public Activity getActivity() {
        return this;
    }


    @Override
    public boolean isActiveCall(CcallId id) {
        return activeCall != null && activeCall.equals(id);
    }

    @Override
    public void onPermissionResult(int phoneResult, boolean actionStarted) {
        // With an action started, the request is run again with the same code. Otherwise the flags
        // are reset, and code 1011 also ends the active call.
        if(actionStarted){
            PermissionHelper.handlePermissionRequest(this,phoneResult,true);
        } else{
            permissionRequested = false;
            callEnded = true;
            if(phoneResult == 1011){
                if(activeCall != null){
                    Cphone.endCall(activeCall);
                }
            }
        }
    }

    @Override
    public void onSimLockStateChanged(boolean isInvalid) {
        // A valid SIM or a pending upgrade closes the invalid SIM dialog if that is the one open.
        // An invalid SIM shows it only while this screen is resumed, permission group 1009 is
        // granted and the app is provisioned.
        if (!isInvalid || SettingsStore.getInstance().needsUpgrade()){
            if (dialog != null && dialogState == SIM_STATE_INVALID_SIM) {
                dialog.dismiss();
            }
        }
        else if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED && PermissionHelper.arePermissionsGranted(this, 1009)) {
            if (SettingsStore.getInstance().isProvisioned()) {
                showInvalidSimDialog();
            }
        }
    }

    private void showInvalidSimDialog() {
        showErrorDialog(StringResourceIds.dialog_invalid_sim_title, StringResourceIds.dialog_service_blocked_invalid_sim);
        // Set after showErrorDialog, which first dismisses any previous dialog, so the flag
        // describes the dialog now showing.
        dialogState = SIM_STATE_INVALID_SIM;
    }

    @Override
    public int getCallState() {
        return callState;
    }

    /**
     * activeCallInfo takes newCallInfo, the active call's info. The transfer and icon checks
     * compare numbers against this value.
     */
    @Override
    public void onCallsChanged(CcallId newCall, CcallInfo newCallInfo, CcallId newHeldCall, CcallInfo newHeldInfo) {
        activeCall = newCall;
        heldCall = newHeldCall;
        activeCallInfo = newCallInfo;
    }

    // Handles dialing numbers for both normal and multi-call scenarios.
    @Override
    public void onDialNumber(String number) {
        // Dialing goes ahead only when VoIP is usable and the DNS provider is ready. Otherwise
        // the user gets a service-unavailable toast. USSD codes are always refused here.
        if (SettingsStore.getInstance().isVoipUsable() && DnsServersProvider.isReady(getApplicationContext())) {
            if (UssdHelper.isUssdCode(number)) {
                UssdHelper.showUssdNotSupportedDialog(this);
            } else {
                // Stored in a field, so onPermissionRequest can place the call once the permission
                // request has finished.
                contact = ContactLookup.lookupContact(this, number);
                // Works on a local copy of the shared state for the switch; states 1 and any
                // others do nothing.
                int state = callState;
                switch (state) {
                    case 0:  // Not in a call
                        // Only requests the permission here; onPermissionRequest later places the
                        // call with the contact saved above.
                        PermissionHelper.handlePermissionRequest(this, REQUEST_NEW_CALL_PERMISSION, true);
                        break;
                    case 2:  // In-call: transfer or connect
                        if (activeCall != null) {
                            // Same number as the active call: the active call is transferred to
                            // the formatted number. A different number with a held call present:
                            // the active and held calls are joined by transferCalls. Otherwise
                            // nothing happens.
                            if (matchesActiveNumber(number)) {
                                String formattedNumber = FeatureManager.getProfile().formatNumber(number);
                                Cphone.transferCall(activeCall, formattedNumber, contact.getName());
                            } else if (heldCall != null) {
                                Cphone.transferCalls(activeCall, heldCall);
                            }
                        }
                        break;
                    case 3:  // Adding another call
                        // Places a further call straight away; the contact type is passed as a
                        // string.
                        Cphone.dialCallIfReady(this, FeatureManager.getProfile().formatNumber(number), contact.getName(),
                                String.valueOf(contact.getType()), false);
                        break;
                }
            }
        } else {
            // The toast text takes the app name as its argument.
            UiUtilities.showToastWithArg(this, StringResourceIds.phone_res_service_is_currently_not_available, PermissionHelper.getAppName(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionHelper.getPermissionHandler(this);
        SimController simController = SettingsStore.getInstance();
        // Paired with the removals in onDestroy, so the store stops calling back into a destroyed
        // screen.
        simController.addStatusListener(this);
        simController.addServiceListener(this);
        Resources resources = getResources();
        pushSupportEnabled = resources.getBoolean(BoolResourceIds.provisioning_push_support_enabled);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, and the handler decides what to do by requestCode.
        PermissionHelper.getPermissionHandler(this).onActivityResult(this, requestCode, resultCode, data);
    }

    // Continues a pending call once its permission request has finished.
    @Override
    public void onPermissionRequest(int actionId) {
        // Cleared so the next onResume may prompt again.
        permissionRequested = false;
        if(actionId == REQUEST_NEW_CALL_PERMISSION){
            if (contact != null) {
                // The call is queued and this screen closes; with no saved contact the screen
                // stays open and nothing is dialled.
                CallQueue.callWhenReady(this, contact);
                finish();
            }
        }
    }


    @Override
    public void onInactive() {
        // Losing provisioning restarts the app and closes this screen.
        if(!SettingsStore.getInstance().isProvisioned()){
            PermissionHelper.restartApplication(this);
            finish();
        }

    }

    @Override
    public void onActive() {}

    @Override
    public void onRefresh() {}

    @Override
    public ImageView getStatusIcon() {
        return statusIcon;
    }

    private Contact contact = null;


    // Updates icon and text of call action button based on state.
    @Override
    public void configureCallAction(ActionItem item, String number) {
        int resource = 0;
        int textResource = 0;
        int state = callState;
        // State 1 returns early, so the item keeps its current icon and text.
        switch (state) {
            case 0:  // Not in a call
                resource = DrawableRes.ic_phone_24dp;
                textResource = StringResourceIds.action_call;
                break;
            case 1:
                return;
            case 2:  // Call in progress
                if (matchesActiveNumber(number)) {
                    resource = DrawableRes.ic_phone_transfer_24dp;
                    textResource = StringResourceIds.action_transfer;
                } else {
                    resource = DrawableRes.ic_phone_connect_24dp;
                    textResource = StringResourceIds.action_connect;
                }
                break;
            case 3:  // Add another call scenario
                resource = DrawableRes.ic_phone_24dp;
                textResource = StringResourceIds.action_add_call;
                break;
        }

        item.update(resource, textResource, getString(textResource));
    }

    @Override
    public void setCallButtonIcon(ImageView button, String number) {
        int resource = 0;
        int state = callState;
        // As in configureCallAction, state 1 leaves the button unchanged.
        switch (state) {
            case 0:  // Not in a call
                resource = DrawableRes.ic_phone_24dp;
                break;
            case 2:  // Call in progress
                if (matchesActiveNumber(number)) {
                    resource = DrawableRes.ic_phone_transfer_24dp;
                } else {
                    resource = DrawableRes.ic_phone_connect_24dp;
                }
                break;
            case 3:  // Adding another call
                resource = DrawableRes.ic_phone_24dp;
                break;
            case 1: // Do Nothing
                return;
        }

        button.setImageResource(resource);
    }

    // Lifecycle event: cleanup logic on destroy
    @Override
    protected void onDestroy() {
        SimController simController = SettingsStore.getInstance();
        simController.removeStatusListener(this);
        simController.removeServiceListener(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.getPermissionHandler(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Called when the screen comes to the foreground.
     * Triggers the permissions flow if needed and launches the service worker when due.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while a request is open or after a call ended from onPermissionResult.
        if(!callEnded && !permissionRequested){
            if (!PermissionHelper.arePermissionsGranted(this, REQUEST_PHONE_PERMISSION)) {
                // Set before the request, because the system permission dialog pauses and resumes
                // this screen and the next onResume must not ask again.
                permissionRequested = true;
                PermissionHelper.handlePermissionRequest(this, REQUEST_PHONE_PERMISSION, true);
            } else if (showManualStartPrompt){
                // The overlay request is made only when it is not granted and the
                // manual-start-only setting is off; the prompt flag is cleared only after a
                // request is actually made.
                if (!PermissionHelper.arePermissionsGranted(this,REQUEST_OVERLAY_PERMISSION) && !SecurePrefs.readBoolean("settings_manual_start_only")) {
                    PermissionHelper.handlePermissionRequest(this, REQUEST_OVERLAY_PERMISSION, true);
                    showManualStartPrompt = false;
                }
            }
        }

        // Both push support and a due SIP re-registration are needed before the worker is
        // enqueued.
        if (!pushSupportEnabled || !SipRegisterManager.isReRegisterDue()) {
            return;
        }

        LaunchUniPhoneServiceWorker.enqueueLaunch(this);
    }

    /**
     * Keeps at most one dialog. When UniPhoneService has no instance the old dialog is still
     * dismissed but no new one is shown.
     */
    private void showErrorDialog(int title, int content) {
        // Dismiss any existing dialog

        if (dialog != null) {
            dialog.dismiss();
        }
        // Only show the dialog while the service is running.
        if (UniPhoneService.getInstance() != null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.backgroundColorRes(ColorResources.backgroundColor)
                    .title(title)
                    .titleColorRes(ColorResources.backgroundContentColor)
                    .contentColorRes(ColorResources.backgroundSecondaryContentColor)
                    .content(content)
                    .positiveColorRes(ColorResources.secondaryColor)
                    .positiveText(StringResourceIds.ok)
                    .autoDismiss(true)
                    .btnSelector(DrawableRes.list_selector)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    });
            builder.cancelable(true);

            dialog = builder.build();

            dialog.show(); // Show the dialog if service is initialized
        }


    }



    public abstract TabBarHost getPresenter();

}
