/*
 * Activates by email address against the CMS server on a background thread and passes the
 * resulting operation code to a weakly held listener. doInBackground clears the stored challenge
 * and activation code, then makes a single call to activateEmail. activateEmail sends a signed
 * activateEmailRequest to "activate/email" and maps the reply to a code. onPostExecute stores that
 * code for getResult and notifies the listener, and attach replays the notification for a listener
 * that arrives after completion.
 */
package com.ixsarix.uniphone.provisioning.cms;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.permission.PermissionHelper;

import com.ixsarix.uniphone.UniPhoneLog;

import java.io.BufferedInputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import app.tasks.ActivationTask;
import app.tasks.TaskListener;
import okhttp3.Response;
import okhttp3.ResponseBody;
import app.provisioning.ProvisioningSettings;

public class ActivateEmailTask extends AsyncTask<Void, Void, Integer> implements ActivationTask<Integer, String> {
    private final String email;
    private WeakReference<TaskListener<Integer, String>> listener;
    /**
     * Reads 97 until doInBackground sets 0, then holds whatever onPostExecute stores.
     */
    private Integer result = 97;

    public ActivateEmailTask(TaskListener<Integer, String> listener, String email) {
        this.listener = new WeakReference<>(listener);
        this.email = email;
    }

    @Override
    public void detach() {
        this.listener.clear();
    }

    @Override
    public void attach(TaskListener<Integer, String> listener) {
        this.listener = new WeakReference<>(listener);
        // A listener attached after completion is notified immediately, because onPostExecute has
        // already run.
        if (getStatus() == Status.FINISHED) {
            listener.onTaskComplete(this);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        result = 0;
        try {
            // A listener that has already been collected or detached leaves no context, so the
            // task ends without activating.
            TaskListener<Integer, String> ref = listener.get();
            Context context = ref != null ? ref.getContext() : null;
            if(context == null) {
                // The value returned is the 0 just assigned, and onPostExecute stores it as the
                // result.
                return result;
            }
            // Stale challenge and activation code are cleared before the request, so only values
            // applied from this reply remain.
            ProvisioningSettings.setProvisioningChallenge("");
            ProvisioningSettings.setActivationCode("");

            UniPhoneLog.d( "AsyncActivateAccount", "Email: " + email);

            return activateEmail(context, email);
        } catch (SecurityException ex) {
            UniPhoneLog.e(ActivateEmailTask.class.getSimpleName(), ex.getMessage());
        }

        return 97;
    }

    /**
     * Codes follow the account task: the parsed operation code on 200 with a body, 0 on 200
     * without one, 99000 plus the status otherwise, 98 for a null response, 95 on timeout, and 97
     * on other exceptions. No 0-to-96 mapping is done here.
     */
    private int activateEmail(Context context, String email) {
        int operationCode = 97;

        try {
            String xml = new StringBuilder()
                    .append("<?xml version=\"1.0\"?>\n")
                    .append("<activateEmailRequest>\n")
                    .toString();

            // The email passes through htmlEncode; the other values are inserted as returned by
            // PermissionHelper, with spaces in the app name and model turned into hyphens.
            xml += "<email>" + TextUtils.htmlEncode(email) + "</email>\n";
            xml += "<imei></imei>\n";

            final String appName = PermissionHelper.getAppName(context).replaceAll(" ", "-");
            xml += "<appName>" + appName + "</appName>\n";

            final String appVersionName = PermissionHelper.getAppVersionName();
            xml += "<appVersionName>" + appVersionName + "</appVersionName>\n";

            final String appVersionCode = String.valueOf(PermissionHelper.getAppVersionCode());
            xml += "<appVersionCode>" + appVersionCode + "</appVersionCode>\n";

            xml += "<appId>" + context.getApplicationContext().getPackageName() + "</appId>\n";

            // The OS name is always Android here; no carrier-privilege check is made.
            xml += "<osName>Android</osName>\n";

            final String os = PermissionHelper.getOsVersion();
            xml += "<osVersion>" + os + "</osVersion>\n";

            xml += "<deviceVendor>" + PermissionHelper.getDeviceManufacturer() + "</deviceVendor>\n";
            xml += "<deviceModel>" + PermissionHelper.getDeviceModel().replaceAll(" ", "-") + "</deviceModel>\n";

            xml += "</activateEmailRequest>\n";

            URL url = new URL(ProvisioningSettings.getCmsUrl() + "activate/email");
            UniPhoneLog.d(ActivateEmailTask.class.getSimpleName(), "URL: " + url);
            UniPhoneLog.d(ActivateEmailTask.class.getSimpleName(), "XML: " + xml);

            CmsClient client = new CmsClient(context);
            Response httpResponse = client.sendSignedPost(url, xml);

            if (httpResponse != null) {
                switch (httpResponse.code()) {
                    case HttpURLConnection.HTTP_OK:
                        ResponseBody responseBody = httpResponse.body();
                        // The reply is parsed, passed to processDocument, read for the operation
                        // code, and then used by applyChallenge, in that order.
                        if(responseBody != null) {
                            BufferedInputStream inputStream = new BufferedInputStream(responseBody.source().inputStream());
                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            Document doc = db.parse(inputStream);
                            doc.getDocumentElement().normalize();

                            CmsDataModel.processDocument(doc);
                            operationCode = CmsDataModel.getOperationCode(doc);
                            CmsDataModel.applyChallenge(doc);
                        } else {
                            operationCode = 0;
                        }
                        break;
                    default:
                        UniPhoneLog.e(ActivateEmailTask.class.getSimpleName(), "Http Response: " + httpResponse.code());
                        // HTTP errors are reported as 99000 plus the status code
                        operationCode = 99000 + httpResponse.code();
                        break;
                }
            } else {
                // no connection to the server
                operationCode = 98;
            }
        } catch (SocketTimeoutException ex) {
            // Caught before the generic Exception so a timeout gives 95 instead of 97.
            operationCode = 95;
            UniPhoneLog.e(ActivateEmailTask.class.getSimpleName(), ex.getMessage());
        } catch (Exception ex) {
            UniPhoneLog.e(ActivateEmailTask.class.getSimpleName(), ex.getMessage());
            operationCode = 97;
        }
        return operationCode;
    }

    @Override
    public String getKey() {
        return email;
    }

    @Override
    public Integer getResult() {
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Storing the code lets getResult and a later attach report the value returned by
        // doInBackground.
        this.result = result;

        TaskListener<Integer, String> ref = listener.get();
        if (ref != null) {
            ref.onTaskComplete(this);
        }
    }
}
