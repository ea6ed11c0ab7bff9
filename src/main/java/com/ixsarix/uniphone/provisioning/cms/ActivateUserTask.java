/*
 * Activates a user ID against the CMS server on a background thread and reports the operation code
 * to a weakly held listener. doInBackground clears the stored challenge and activation code and
 * makes one call to activateUser. activateUser sends a signed activateRequest to "activate" and,
 * on a 200 reply with a body, applies the code delivery method and the challenge from the reply.
 * onPostExecute stores the code for getResult and notifies the listener if it is still reachable,
 * and attach replays completion for a listener that attaches late.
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

public class ActivateUserTask extends AsyncTask<Void, Void, Integer> implements ActivationTask<Integer, String> {
    private final String userId;
    private WeakReference<TaskListener<Integer, String>> listener;
    /**
     * Reads 97 before the task runs, 0 while it runs, and the returned code after onPostExecute.
     */
    private Integer result = 97;

    public ActivateUserTask(TaskListener<Integer, String> listener, String user) {
        this.listener = new WeakReference<>(listener);
        this.userId = user;
    }

    @Override
    public void detach() {
        this.listener.clear();
    }

    @Override
    public void attach(TaskListener<Integer, String> listener) {
        this.listener = new WeakReference<>(listener);
        // A finished task notifies a newly attached listener at once, since onPostExecute will not
        // run again.
        if (getStatus() == Status.FINISHED) {
            listener.onTaskComplete(this);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        result = 0;
        try {
            // A collected or detached listener ends the task with the running result.
            TaskListener<Integer, String> ref = listener.get();
            Context context = ref != null ? ref.getContext() : null;
            if(context == null) {
                // Returns 0 with no request sent; onPostExecute stores that 0 as the result.
                return result;
            }
            // Cleared first so that only values applied from this reply remain afterwards.
            ProvisioningSettings.setProvisioningChallenge("");
            ProvisioningSettings.setActivationCode("");

            UniPhoneLog.d( "AsyncActivateAccount", "Email: " + userId);

            return activateUser(context, userId);
        } catch (SecurityException ex) {
            UniPhoneLog.e(ActivateUserTask.class.getSimpleName(), ex.getMessage());
        }

        return 97;
    }

    /**
     * Returns the parsed operation code on 200 with a body, 0 on 200 without one, 99000 plus the
     * status for other statuses, 98 for a null response, 95 on socket timeout, and 97 on other
     * exceptions.
     */
    private int activateUser(Context context, String user) {
        int operationCode = 97;

        try {
            String xml = new StringBuilder()
                    .append("<?xml version=\"1.0\"?>\n")
                    .append("<activateRequest>\n")
                    .toString();

            // The user ID passes through htmlEncode; spaces in the app name and device model
            // become hyphens.
            xml += "<userId>" + TextUtils.htmlEncode(user) + "</userId>\n";
            xml += "<imei></imei>\n";

            final String appName = PermissionHelper.getAppName(context).replaceAll(" ", "-");
            xml += "<appName>" + appName + "</appName>\n";

            final String appVersionName = PermissionHelper.getAppVersionName();
            xml += "<appVersionName>" + appVersionName + "</appVersionName>\n";

            final String appVersionCode = String.valueOf(PermissionHelper.getAppVersionCode());
            xml += "<appVersionCode>" + appVersionCode + "</appVersionCode>\n";

            xml += "<appId>" + context.getApplicationContext().getPackageName() + "</appId>\n";

            xml += "<osName>Android</osName>\n";

            final String os = PermissionHelper.getOsVersion();
            xml += "<osVersion>" + os + "</osVersion>\n";

            xml += "<deviceVendor>" + PermissionHelper.getDeviceManufacturer() + "</deviceVendor>\n";
            xml += "<deviceModel>" + PermissionHelper.getDeviceModel().replaceAll(" ", "-") + "</deviceModel>\n";

            xml += "</activateRequest>\n";

            // The path is appended directly to getCmsUrl, so the base is expected to end with a
            // slash.
            URL url = new URL(ProvisioningSettings.getCmsUrl() + "activate");
            UniPhoneLog.d(ActivateUserTask.class.getSimpleName(), "URL: " + url);
            UniPhoneLog.d(ActivateUserTask.class.getSimpleName(), "XML: " + xml);

            CmsClient client = new CmsClient(context);
            Response httpResponse = client.sendSignedPost(url, xml);

            if (httpResponse != null) {
                switch (httpResponse.code()) {
                    case HttpURLConnection.HTTP_OK:
                        ResponseBody responseBody = httpResponse.body();
                        if(responseBody != null) {
                            BufferedInputStream inputStream = new BufferedInputStream(responseBody.source().inputStream());
                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            Document doc = db.parse(inputStream);
                            doc.getDocumentElement().normalize();

                            // applyCodeDeliveryMethod runs after the operation code is read and
                            // before applyChallenge, on the same parsed document.
                            CmsDataModel.processDocument(doc);
                            operationCode = CmsDataModel.getOperationCode(doc);
                            CmsDataModel.applyCodeDeliveryMethod(doc);
                            CmsDataModel.applyChallenge(doc);
                        } else {
                            // A 200 with no body is reported as 0.
                            operationCode = 0;
                        }
                        break;
                    default:
                        UniPhoneLog.e(ActivateUserTask.class.getSimpleName(), "Http Response: " + httpResponse.code());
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
            UniPhoneLog.e(ActivateUserTask.class.getSimpleName(), ex.getMessage());
        } catch (Exception ex) {
            UniPhoneLog.e(ActivateUserTask.class.getSimpleName(), ex.getMessage());
            operationCode = 97;
        }
        return operationCode;
    }

    @Override
    public String getKey() {
        return userId;
    }

    @Override
    public Integer getResult() {
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Storing the code lets getResult and a later attach report what doInBackground returned.
        this.result = result;

        TaskListener<Integer, String> ref = listener.get();
        if (ref != null) {
            ref.onTaskComplete(this);
        }
    }
}
