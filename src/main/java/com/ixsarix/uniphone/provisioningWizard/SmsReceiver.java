/*
 * Handles SMS Retriever broadcasts from Google Play services for the wizard. On a successful
 * result, the activation code is cut out of the message text and checked against the minimum
 * length. It is then stored in ProvisioningSettings, and a task asks the host to open the code
 * entry page. A timeout while the wizard waits for an SMS posts a task that shows a no-SMS message
 * and steps the wizard back. Both tasks run later through a Handler and look the host up again
 * from ProvisioningSettings, doing nothing if none is registered.
 */
package com.ixsarix.uniphone.provisioningWizard;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.api.Status;
import com.google.android.material.snackbar.Snackbar;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.storage.SecurePrefs;

import app.provisioning.ProvisioningSettings;
import app.provisioning.WizardHost;

/**
 * Wizard-related SMS message receiver class.
 *
 * Receives the SMS messages that the Play Services SMS retriever delivers and
 * continues the wizard with the received activation code.
 *
 */
public class SmsReceiver extends BroadcastReceiver
{
    /**
     * Posted only after the code is stored, so showCodeEntryPage finds a non-empty activation
     * code.
     */
    private final Runnable autoContinueTask = new Runnable()
    {
        @Override
        public void run()
        {
            final WizardHost host = ProvisioningSettings.getHost();
            if (host != null)
                host.showCodeEntryPage();
        }
    };

    /**
     * Shows the message first and then runs the host's back handling, which in
     * ProvisioningActivity is the current page's goBack.
     */
    private final Runnable noSmsTask = new Runnable()
    {
        @Override
        public void run()
        {
            final WizardHost host = ProvisioningSettings.getHost();
            if (host != null) {
                host.showMessageResource(StringResourceIds.wizard_provision_response_no_sms, Snackbar.LENGTH_INDEFINITE);
                host.onBackPressed();
            }
        }
    };

    /**
     * Drops intents with no action or no extras, and any intent that arrives while SecurePrefs
     * reports unavailable. Only the SMS_RETRIEVED action is handled; any other action falls
     * through with no effect.
     */
    @TargetApi(23)
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        UniPhoneLog.d(getClass().getSimpleName(), "onReceive");

        if (intent.getAction() == null || intent.getExtras() == null) {
            UniPhoneLog.d(getClass().getSimpleName(), "SMS message intent recieved but incomplete!");
            return;
        }

        if (SecurePrefs.isUnavailable()) {
            UniPhoneLog.e(getClass().getSimpleName(), "SMS message intent arrives when wizard/app isn't running");
            return;
        }

        if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
            final Bundle extras = intent.getExtras();
            if (extras == null)
                return;

            // Retrieve incoming Google Play service message.
            final Status status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
            if (status == null)
                return;

            // Code 0 is the success status and carries the message text, and 15 is the timeout;
            // any other code is ignored.
            switch (status.getStatusCode()) {
                case 0:
                    final String sms = (String)extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                    if (sms == null)
                        return;

                    // The code is the text between the first ':' and the first newline, trimmed. A
                    // message without a newline after the colon is ignored.
                    if (sms.indexOf("\n") < sms.indexOf(":") + 1)
                        return;
                    // For example, "Code: 123456\nrest" has ':' at 4 and '\n' at 12, which gives "
                    // 123456" and, after trim, "123456". With no colon the start index is 0, so
                    // the whole first line is taken.
                    final String code = sms.substring(sms.indexOf(":") + 1, sms.indexOf("\n")).trim();
                    UniPhoneLog.d(getClass().getSimpleName(), "SMS message text received, length: " + code.length());
                    if (code.length() < ProvisioningSettings.getAccessCodeMinLength())
                        return;

                    // Without a registered host the code is neither stored nor used.
                    if (ProvisioningSettings.getHost() != null) {
                        UniPhoneLog.d(getClass().getSimpleName(), "Automatically continue using the received SMS code!");
                        ProvisioningSettings.setActivationCode(code);

                        // new Handler() binds to the looper of the thread running onReceive, so
                        // the page change happens after this broadcast returns.
                        new Handler().post(autoContinueTask);
                    }
                    return;
                case 15:
                    // The timeout is passed when a SMS message is not received during the specified
                    // timeout passed to this API.
                    final String text = context.getString(StringResourceIds.wizard_provision_response_no_sms);
                    UniPhoneLog.d(getClass().getSimpleName(), text);
                    // The no-SMS message is shown only while ProvisioningSettings says the wizard
                    // is waiting for an SMS and a host is set; otherwise the timeout is only
                    // logged.
                    if (ProvisioningSettings.isWaitingForSms() && ProvisioningSettings.getHost() != null) {
                        new Handler().post(noSmsTask);
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
