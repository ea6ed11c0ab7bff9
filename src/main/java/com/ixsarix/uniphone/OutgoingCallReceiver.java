package com.ixsarix.uniphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixsarix.uniphone.jni.CcellPhone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.phone.QueryDialingLineActivity;
import com.ixsarix.uniphone.wrappers.Contact;

import app.permission.PermissionHelper;
import app.settings.SettingsStore;
import app.telephony.SimOperatorUtils;
import app.telephony.UssdHelper;
import app.contacts.ContactsLookup;
import telephony.PhoneManagerProvider;
import app.network.DnsServersProvider;
import app.platform.InterceptDelay;

/**
 * Decides whether to take over a dialed call from the native dialer. The number is read from the
 * ordered broadcast's result data.
 */
public class OutgoingCallReceiver extends BroadcastReceiver {
    /**
     * Holds one exempt number. It is static, so it is shared by every receiver instance in the
     * process and cleared after one match.
     */
    private static String interceptExemptNumber = "";

    /**
     * A later call replaces any earlier exemption; only the most recent number is kept.
     */
    public static void skipInterceptForNumber(String number) {
        UniPhoneLog.d("OutgoingCallReceiver", "Don't intercept next call to number " + number);
        interceptExemptNumber = number;
    }

    /**
     * Exemption, emergency, voicemail and USSD rules are checked in that order; the first one that
     * matches decides.
     */
    private boolean shouldInterceptCall(Context context, String number) {
        boolean shouldIntercept = true;

        // Check if the next call to this number was marked to be let through.
        if (interceptExemptNumber.equalsIgnoreCase(number)) {
            // Don't intercept this call
            UniPhoneLog.d("OutgoingCallReceiver", "Don't intercept this call to: " + interceptExemptNumber);

            // Reset so that the next call isn't also not intercepted.
            interceptExemptNumber = "";

            // The exemption check runs before the emergency check and clears itself, so a second
            // call to the same number is judged normally.
            return false;
        }

        // Is it an emergency call?
        if (CcellPhone.isSosNumber(number)) {
            shouldIntercept = false;
            UniPhoneLog.d("OutgoingCallReceiver", "Don't intercept emergency call");
        } else {
            // Voice mail calls
            if (number.equals(SimOperatorUtils.create(context, null, PhoneManagerProvider.create(context)).getVoicemailNumber())) {
                // Voice mail. Let through if not numbered with the service
                try {
                    // This method can throw IllegalStateException; the voicemail call is then let through.
                    if (!number.equals(SettingsStore.getInstance().getSlot().getHomeCountry())) {
                        shouldIntercept = false;
                        UniPhoneLog.d("OutgoingCallReceiver", "Don't intercept voicemail call not shared with service");
                    }
                } catch (IllegalStateException e) {
                    // When the service settings are unavailable, the call is left to the native
                    // dialer instead of being lost.
                    shouldIntercept = false;
                }
            } else {
                // Is it a USSD message?
                if (UssdHelper.isUssdCode(number)) {
                    shouldIntercept = false;
                    UniPhoneLog.d("OutgoingCallReceiver", "Don't intercept USSD message " + number);
                }
            }
        }

        return shouldIntercept;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UniPhoneLog.i("OutgoingCallReceiver:onReceive()", "Outgoing Call Broadcast Received");

        // Without an action the broadcast cannot be classified, so it is ignored.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        boolean abort;
        String message;

        // This broadcast is expected to have a getAction() method indicating
        // the action to which the phone is transitioning, and a getResultData()
        // method indicating the dialed phone number.
        //
        // Note that the outgoing-call broadcast is more than just notification:
        // it lets apps intercept or redirect calls.  If setResultData(null) is
        // called from this intent, the phone call completely aborts.

        // We read the name of the action that the phone is transitioning to.
        String action = intent.getAction();

        // We read who the call is to.
        String number = this.getResultData();

        UniPhoneLog.d("OutgoingCallReceiver", "action=" + action + " number=" + number + " full number="
                + intent.getStringExtra("android.phone.extra.ORIGINAL_URI")
                + " don't intercept next call to number=" + interceptExemptNumber);

        // Without a dialed number there is nothing to intercept.
        abort = (number == null);

        // A null number also takes this branch, so shouldInterceptCall never sees null.
        if (!action.equals(Intent.ACTION_NEW_OUTGOING_CALL) || abort) {
            message = "Not an outgoing call, letting it be";
            UniPhoneLog.d("OutgoingCallReceiver", message);
        } else if (!PermissionHelper.arePermissionsGranted(context, 1003)) {
            UniPhoneLog.e("OutgoingCallReceiver", "Application does not have permission to perform call intercept. Missing READ_PHONE_STATE or RECORD_AUDIO.");
        } else {
            // Make sure PermissionHelper is set up.
            PermissionHelper.initialize(context.getApplicationContext());

            if (!Csettings.isInterceptEnabled(context)) {
                message = "The intercept feature is disabled";
                UniPhoneLog.d("OutgoingCallReceiver", message);
            } else if (!DnsServersProvider.hasDnsServers(context)) {
                message = "No allowed network available";
                UniPhoneLog.d("OutgoingCallReceiver", message);
            } else if (!shouldInterceptCall(context, number)) {
                message = "Outgoing call not intercepted due to number rules";
                UniPhoneLog.d("OutgoingCallReceiver", message);
            } else if (!ServiceStartHelper.shouldInterceptCall(context)) {
                // The call is left to the native dialer.
            } else {
                // Clearing the result data aborts the native call entirely; otherwise only later
                // receivers are skipped.
                if (InterceptDelay.isEnabledFlag()) {
                    setResultData(null);
                }

                abortBroadcast();
                UniPhoneLog.i("OutgoingCallReceiver", "Aborting the native CS call");

                // When the WiFi line is preferred, the call goes straight to the main activity;
                // otherwise the user picks a line.
                if (Csettings.isPrefersWiFiLineEnabled(context)) {
                    // Get Main Activity
                    Intent callIntent = new Intent(context,
                            context.getResources().getBoolean(BoolResourceIds.IsTablet)
                                    ? UniphoneMainTabletActivity.class
                                    : UniphoneMainSmartPhoneActivity.class);

                    // The receiver context has no activity task, so the new task flag is required
                    // to start an activity.
                    callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    callIntent.setAction(Intent.ACTION_CALL);
                    callIntent.setData(Uri.fromParts("tel", number, null));
                    callIntent.putExtra("InterceptedCall", true);
                    context.startActivity(callIntent);
                } else {
                    String showNumber = number;
                    // The contact name is shown only with that permission; otherwise the raw
                    // number is displayed.
                    if (PermissionHelper.arePermissionsGranted(context, 1006)) {
                        Contact contactInfo = ContactsLookup.getContactFromPartialNumber(number);
                        if (contactInfo != null) {
                            showNumber = contactInfo.getName();
                        }
                    }

                    Intent callIntent = new Intent(context, QueryDialingLineActivity.class);
                    callIntent.putExtra("callee_name", showNumber);
                    callIntent.putExtra("callee_number", number);
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(callIntent);
                }
            }
        }

        UniPhoneLog.i("OutgoingCallReceiver:onReceive()", "Outgoing Call Broadcast handled!");
    }
}
