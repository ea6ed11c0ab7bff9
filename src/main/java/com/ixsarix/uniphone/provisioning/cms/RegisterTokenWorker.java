/*
 * Runs as a WorkManager job that registers the stored push token with the CMS server. When CMS
 * provisioning is off it does nothing and succeeds. Otherwise, while holding CmsDataModel.lock, it
 * requests a challenge through the inherited requestChallengeByIndex and maps the challenge status
 * to retry or failure. Only status 1 goes on to registerToken, which sends a signed
 * registrationInfo document to baseUrl plus "register", carrying a hash of the challenge and the
 * push token. Every outcome ends as a WorkManager Result: success, retry so WorkManager runs the
 * job again later, or failure.
 */
package com.ixsarix.uniphone.provisioning.cms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import app.permission.PermissionHelper;
import app.settings.AccountSettings;
import app.settings.SettingsStore;
import app.provisioning.ProvisioningSettings;

import com.ixsarix.uniphone.UniPhoneLog;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class RegisterTokenWorker extends ChallengeWorker {
    public RegisterTokenWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params, 2);
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public Result doWork() {
        // Success is the default, so a run with CMS provisioning disabled finishes without any
        // network call.
        Result result = Result.success();
        if(ProvisioningSettings.isCmsProvisioning()) {
            // The lock is released in the finally block below, also when an exception is thrown
            // between lock and unlock.
            CmsDataModel.lock.lock();
            try {
            // A null challenge result is treated as a permanent failure rather than a retry.
            ChallengeResult challengeResult = requestChallengeByIndex(getApplicationContext(), 0);
            if(challengeResult != null) {
                // Status 1 proceeds to registration; 0, 4 and 10 ask WorkManager to retry; any
                // other status fails the work.
                switch (challengeResult.cmsStatus) {
                    case 0:
                        result = Result.retry();
                        break;
                    case 1:
                        // The token is registered for account slot 0 using the challenge just
                        // received, while the lock is still held.
                        result = registerToken(challengeResult.challenge, 0);
                        break;
                    case 4:
                    case 10:
                        result = Result.retry();
                        break;
                    default:
                        result = Result.failure();
                        break;
                }
            } else {
                result = Result.failure();
            }
            } finally {
                CmsDataModel.lock.unlock();
            }
        }
        return result;
    }

    @SuppressLint("SwitchIntDef")
    private Result registerToken(@NonNull String challenge, int registeredAccountNumber) {
        // Failure is the default and changes only on explicit branches. So a missing slot, an
        // empty MSISDN, a null response, a 200 without a body, an unlisted operation code or any
        // exception all end as failure.
        Result result = Result.failure();

        AccountSettings accountSettings = SettingsStore.getInstance().getSlotAt(registeredAccountNumber);
        if(accountSettings != null) {
            // Only the first MSISDN is sent; an empty list throws here,
            // outside the try block, and propagates out of doWork.
            String msisdn = accountSettings.getMsisdns().get(0);
            // An empty first MSISDN skips registration and returns failure.
            if(msisdn.length() > 0) {
                final Context context = getApplicationContext();
                try {
                    URL url = new URL(baseUrl + "register");
                    UniPhoneLog.d("Provisioning:register: ", url.toString());

                    String xml = new StringBuilder()
                            .append("<?xml version=\"1.0\"?>\n")
                            .append("<registrationInfo>\n")
                            .toString();

                    xml += "<msisdn>" + TextUtils.htmlEncode(msisdn) + "</msisdn>\n";

                    // Only the hash produced by the inherited computeChallengeHash is sent; the
                    // raw challenge is not.
                    xml += "<challengeResponse>" + computeChallengeHash(challenge) + "</challengeResponse>\n";

                    final String appName = PermissionHelper.getAppName(context).replaceAll(" ", "-");
                    xml += "<appName>" + appName + "</appName>\n";

                    final String appVersion = PermissionHelper.getAppVersionName();
                    xml += "<appVersion>" + appVersion + "</appVersion>\n";

                    final String appBuild = String.valueOf(PermissionHelper.getAppVersionCode());
                    xml += "<appBuild>" + appBuild + "</appBuild>\n";

                    // Build.MODEL, with spaces turned into hyphens, fills both the deviceId and
                    // the deviceModel elements.
                    String device = Build.MODEL;

                    xml += "<deviceId>" + device.replaceAll(" ", "-") + "</deviceId>\n";
                    xml += "<deviceModel>" + device.replaceAll(" ", "-") + "</deviceModel>\n";

                    // The OS version is prefixed with "Android-".
                    final String os = "Android-" + PermissionHelper.getOsVersion();
                    xml += "<osVersion>" + os + "</osVersion>\n";

                    // The language comes from the default locale's language code, for example "en"
                    // for an English locale.
                    final String language = Locale.getDefault().getLanguage();
                    xml += "<deviceLanguage>" + language + "</deviceLanguage>\n";

                    xml += "<tokenType>FCM</tokenType>\n";
                    // The push token is inserted as SettingsStore returns it, without htmlEncode.
                    xml += "<pushToken>" + SettingsStore.getInstance().getPushToken() + "</pushToken>\n";

                    xml += "</registrationInfo>\n";

                    UniPhoneLog.d(RegisterTokenWorker.class.getSimpleName(), "XML: " + xml);

                    CmsClient client = new CmsClient(context);
                    Response httpResponse = client.sendSignedPost(url, xml);

                    if (httpResponse != null) {
                        switch (httpResponse.code()) {
                            case HttpURLConnection.HTTP_OK:
                                ResponseBody responseBody = httpResponse.body();
                                // A 200 without a body skips parsing and keeps the failure
                                // default.
                                if(responseBody != null) {
                                    BufferedInputStream inputStream = new BufferedInputStream(responseBody.source().inputStream());
                                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder db = dbf.newDocumentBuilder();
                                    Document doc = db.parse(inputStream);
                                    doc.getDocumentElement().normalize();

                                    // Here the operation code comes from
                                    // CmsResponse.parseOperationCode after processDocument; no
                                    // challenge is applied from this reply.
                                    CmsDataModel.processDocument(doc);

                                    int operationCode = CmsResponse.parseOperationCode(doc);
                                    switch (operationCode) {
                                        // Operation code 1 succeeds; 0, 4 and 10 retry; any other
                                        // code keeps failure.
                                        case 1:
                                            UniPhoneLog.d(RegisterTokenWorker.class.getSimpleName(), "RegisterToken successfully!");
                                            result = Result.success();
                                            break;
                                        case 0:
                                        case 4:
                                        case 10:
                                            UniPhoneLog.d(RegisterTokenWorker.class.getSimpleName(), "RegisterToken failed retry later!");
                                            result = Result.retry();
                                            break;
                                        default:
                                            UniPhoneLog.d(RegisterTokenWorker.class.getSimpleName(), "RegisterToken failed unauthorized abort!");
                                            break;
                                    }
                                }
                                break;
                            default:
                                UniPhoneLog.d(RegisterTokenWorker.class.getSimpleName(), "RegisterToken failed: " + httpResponse.code() + " retrying later!");
                                // Any non-200 status asks WorkManager to retry, unlike the
                                // activation tasks, which report such statuses as codes.
                                result = Result.retry();
                                break;
                        }
                    } else {
                        // A null response keeps the failure result, so no retry is scheduled.
                        UniPhoneLog.e(RegisterTokenWorker.class.getSimpleName(), "RegisterToken Failed to connect to Notification Server");
                    }
                } catch (Exception ex) {
                    // Any exception, such as a parse error, is logged and leaves the failure
                    // result in place.
                    UniPhoneLog.e(RegisterTokenWorker.class.getSimpleName(), ex.getMessage());
                }
            }
        }
        return result;
    }
}
