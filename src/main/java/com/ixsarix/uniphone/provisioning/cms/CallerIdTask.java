/*
 * Sets an account's caller-ID mode on the CMS server from a background task. It first fetches a
 * challenge through the inherited requestChallenge, then posts a setCallerIdInfo XML document
 * holding the username, the computed challenge response and INTERNAL or EXTERNAL.
 * CmsDataModel.lock is held from before the challenge request until the post returns, so other
 * code taking that lock waits for the whole exchange. On any failure, onPostExecute restores the
 * caller-ID index that was provisioned when the task was built, then logs a message.
 */
package com.ixsarix.uniphone.provisioning.cms;

import android.content.Context;

import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.jni.Csettings;

import app.provisioning.ProvisioningSettings;

import java.lang.ref.WeakReference;
import java.net.URL;

import okhttp3.Response;

public final class CallerIdTask extends ChallengeTask {
    /**
     * Weak so the task does not keep the context alive; once it is cleared, both doInBackground
     * and onPostExecute return early.
     */
    private final WeakReference<Context> contextRef;
    private final int callerIdIndex;
    private final int previousCallerId;
    private final int callerIdMode;

    public CallerIdTask(Context context, int activeAccount, int callerIdMode) {
        super(ProvisioningSettings.getCmsUrl());
        contextRef = new WeakReference<>(context);
        callerIdIndex = activeAccount;
        // Read in the constructor, before the task runs, so onPostExecute can roll back to this
        // value on every failure branch.
        previousCallerId = Csettings.getProvisionedActiveCallerIdIndex(context);
        this.callerIdMode = callerIdMode;
    }

    @Override
    protected final CmsResult doInBackground(Void... params) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        // Every path out of doInBackground below must unlock this, which is why there is an unlock
        // before the early return as well as after the try.
        CmsDataModel.lock.lock();

        ChallengeResult challengeResult = requestChallenge(context, callerIdIndex);

        // A cmsStatus of 1 is the only challenge outcome that leads to the callerid post; any
        // other status skips straight to the unlock.
        if (challengeResult != null && challengeResult.cmsStatus == 1) {
            try {
                URL cmsUrl = new URL(baseUrl + "callerid");
                UniPhoneLog.d("Provisioning:setCallerId: ", cmsUrl.toString());

                final CmsClient cmsClient = new CmsClient(context);
                String postXml = "<?xml version=\"1.0\"?>\n";
                postXml += "<setCallerIdInfo>\n";
                postXml += "<username>" + challengeResult.username + "</username>\n";
                postXml += "<challengeResponse>" + challengeResult.computeChallengeResponse() + "</challengeResponse>\n";
                if (callerIdMode == 0) {
                    postXml += "<callerIdSetting>INTERNAL</callerIdSetting>\n";
                } else {
                    postXml += "<callerIdSetting>EXTERNAL</callerIdSetting>\n";
                }
                postXml += "</setCallerIdInfo>\n";

                final Response response = cmsClient.sendSignedPost(cmsUrl, postXml);
                if (response != null) {
                    // Needed here because this return bypasses the shared unlock below.
                    CmsDataModel.lock.unlock();
                    return new CmsResponse(response);
                } else {
                    lastError = new IllegalStateException("Open connection to CMS failed");
                }
            } catch (Exception e) {
                lastError = e;
            }
        }

        CmsDataModel.lock.unlock();

        // A usable challenge whose post then failed yields null, sending onPostExecute to its
        // lastError branch; otherwise the challenge result itself is returned (null or a non-1
        // status) and is judged by its operation code.
        if (challengeResult != null && challengeResult.cmsStatus == 1) {
            return null;
        }
        return challengeResult;
    }

    @Override
    protected void onPostExecute(CmsResult result) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        String message;
        if (result == null) {
            UniPhoneLog.e(CallerIdTask.class.getName(), lastError != null ? lastError.getMessage() : "No challenge available");
            Csettings.setProvisionedActiveCallerId(previousCallerId);
            // Exact class comparison, so only the IllegalStateException set when the client gave
            // no response selects this format argument; subclasses and other exceptions take the
            // else branch.
            if (lastError != null && lastError.getClass() == IllegalStateException.class) {
                message = String.format(context.getString(StringResourceIds.wizard_smscode_invalid_server_response), 98);
            } else {
                message = String.format(context.getString(StringResourceIds.wizard_smscode_invalid_server_response), 97);
            }
        } else if (result.getOperationCode() == 0) {
            UniPhoneLog.e(CallerIdTask.class.getName(), "Http error: " + result.getErrorCode());
            Csettings.setProvisionedActiveCallerId(previousCallerId);
            message = String.format(context.getString(StringResourceIds.wizard_smscode_invalid_server_response), 99);
        } else if (result.getOperationCode() != 1) {
            UniPhoneLog.e(CallerIdTask.class.getName(), "CMS error: " + result.getOperationCode());
            Csettings.setProvisionedActiveCallerId(previousCallerId);
            message = String.format(context.getString(StringResourceIds.wizard_smscode_invalid_server_response), result.getOperationCode());
        } else {
            // Only operation code 1 keeps the new caller ID; every other outcome above has already
            // restored previousCallerId.
            message = "CallerId set successfully";
        }

        UniPhoneLog.d(CallerIdTask.class.getName(), message);
    }
}
