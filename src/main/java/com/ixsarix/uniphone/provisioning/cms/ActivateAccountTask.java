/*
 * Activates the device's account against the CMS server on a background thread and hands a numeric
 * operation code to a weakly held listener. doInBackground first clears the stored challenge and
 * activation code. It then chooses which SIM subscriptions to try and calls activateAccount for
 * each one until a code ends the loop. activateAccount builds an XML request whose shape depends
 * on the CMS version, sends it as a signed POST through CmsClient, and turns the HTTP outcome or
 * the parsed reply into a code. The final code goes to the result field for getResult, and attach
 * lets a listener that attaches after completion still get the callback.
 */
package com.ixsarix.uniphone.provisioning.cms;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.prirefen.PhoneFormatter;

import app.network.SimUtils;
import app.permission.PermissionHelper;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import app.provisioning.ProvisioningSettings;

import java.io.BufferedInputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import app.sim.SimSubscription;
import app.tasks.ActivationTask;
import app.tasks.TaskListener;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ActivateAccountTask extends AsyncTask<Void, Void, Integer> implements ActivationTask<Integer, String> {
    private final String identifier;
    private WeakReference<TaskListener<Integer, String>> listener;
    /**
     * Starts at 97, so getResult reports 97 until doInBackground runs and sets it to 0.
     */
    private Integer result = 97;

    public ActivateAccountTask(TaskListener<Integer, String> listener, String identifier) {
        // Held weakly so the task does not keep the listener reachable; detach clears the
        // reference and attach replaces it.
        this.listener = new WeakReference<>(listener);
        this.identifier = identifier;
    }

    @Override
    public void detach() {
        this.listener.clear();
    }

    @Override
    public void attach(TaskListener<Integer, String> listener) {
        this.listener = new WeakReference<>(listener);
        // If onPostExecute has already run, possibly with no listener to notify, the new listener
        // is notified at once; otherwise onPostExecute will notify it later.
        if (getStatus() == Status.FINISHED) {
            listener.onTaskComplete(this);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Stays 0 if no subscription is ever tried, and is later turned into 96.
        result = 0;
        try {
            // A detached or collected listener gives no context.
            TaskListener<Integer, String> ref = listener.get();
            Context context = ref != null ? ref.getContext() : null;
            if(context == null) {
                // Returns before any setting is cleared or any request is sent.
                return 97;
            }
            // Cleared before the request so that values from an earlier attempt do not remain; the
            // reply handlers in activateAccount run after this.
            ProvisioningSettings.setProvisioningChallenge("");
            ProvisioningSettings.setActivationCode("");

            // check for Sim cards
            List<SimSubscription> subscriptions = SimUtils.getSubscriptions(context, ProvisioningSettings.getMcc(), ProvisioningSettings.getMnc(),
                    ProvisioningSettings.getRoamingMnc(), true);

            // With at least one SIM, matching subscriptions are tried in order; with none, a
            // single request goes out with an empty IMSI and operator 0.
            if(subscriptions.size() > 0) {
                String preferredNumber = ProvisioningSettings.getSubscriberId();
                // An empty stored subscriber ID selects matching by phone number against the
                // provisioning account; otherwise subscriptions are matched by IMSI.
                if(preferredNumber.isEmpty()) {
                    String defaultNumber = ProvisioningSettings.getProvisioningAccount();
                    for(SimSubscription subscription : subscriptions) {
                        // A subscription with an empty number cannot be compared, so it is tried
                        // anyway. One with a number is skipped unless its international form
                        // equals the provisioning account.
                        if(!subscription.getNumber().isEmpty()) {
                            if(!defaultNumber.equals(PhoneNumber.NumberToInternational(context, subscription.getNumber(), ""))) {
                                continue;
                            }
                        }
                        UniPhoneLog.d( "AsyncActivateAccount", "Number: " + defaultNumber);

                        // try the next subscription only on other result codes
                        result = activateAccount(context, subscription, identifier);
                        // Codes 1, 0 and 98 end the loop. Any other code, such as 95 from a
                        // timeout or 99404 from an HTTP 404, moves on to the next subscription,
                        // and the last code tried is kept.
                        if (result == 1 || result == 0 || result == 98) {
                            break;
                        }
                    }
                } else {
                    for(SimSubscription subscription : subscriptions) {
                        // Only subscriptions whose IMSI equals the stored subscriber ID are tried;
                        // if none matches, result stays 0.
                        if(preferredNumber.equals(subscription.getImsi(context))) {
                            UniPhoneLog.d( "AsyncActivateAccount", "Number: " + PhoneFormatter.toInternationalWithDefaults(context, subscription.getNumber(), ""));

                            // try the next subscription only on other result codes
                            result = activateAccount(context, subscription, identifier);
                            if (result == 1 || result == 0 || result == 98) {
                                break;
                            }
                        }
                    }
                }
            } else {
                result = activateAccount(context, null, identifier);
            }

            // find failing code
            if (result == 0) {
                // A 0 here comes either from no attempt at all or from a 200 reply without a body.
                // For example, two SIMs whose numbers both differ from the provisioning account
                // never call activateAccount, so the task returns 96.
                result = 96;
            }

            return result;
        } catch (SecurityException ex) {
            // A SecurityException thrown while reading subscriptions or during activation is
            // logged, and 97 is returned.
            UniPhoneLog.e(ActivateAccountTask.class.getSimpleName(), ex.getMessage());
        }

        return 97;
    }

    /**
     * Sends one activation request and returns its code. That code is the parsed operation code
     * for HTTP 200 with a body, 0 for 200 without a body, 99000 plus the status for other
     * statuses, 98 when sendSignedPost returns null, 95 on a socket timeout, and 97 on any other
     * exception.
     */
    private int activateAccount(Context context, SimSubscription subscription, String username) {
        int operationCode = 97;

        try {
            final String imsi;
            final int simOperator;

            // A null subscription sends an empty IMSI and simoperator 0.
            if(subscription != null) {
                imsi = subscription.getImsi(context);
                simOperator = subscription.getSimOperator();
            } else {
                imsi = "";
                simOperator = 0;
            }
            String xml;
            URL url;

            // CMS version 4 sends an activationInfo document to "activate"; every other version
            // sends activateMsisdnRequest to "activate/msisdn".
            if(ProvisioningSettings.getCmsVersion() == 4) {
                xml  = new StringBuilder()
                    .append("<?xml version=\"1.0\"?>\n")
                    .append("<activationInfo>\n")
                    .toString();

                xml  += "<appId>" + context.getApplicationContext().getPackageName() + "</appId>\n";

                // The username passes through htmlEncode, so characters such as < and & become
                // entities inside the element.
                xml  += "<username>" + TextUtils.htmlEncode(username) + "</username>\n";

                xml += "<imsi>" + imsi + "</imsi>\n";

                xml += "<imei></imei>\n";

                // The simserial element carries the same IMSI value as the imsi element.
                xml += "<simserial>" + imsi + "</simserial>\n";

                xml += "<simoperator>" + simOperator + "</simoperator>\n";

                // On Android Q and later, the OS name becomes Android-NoCarrierAccess when
                // TelephonyManager is missing or the app lacks carrier privileges; earlier
                // releases always send Android.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null && telephonyManager.hasCarrierPrivileges()) {
                        xml += "<clientOS>Android</clientOS>\n";
                    } else {
                        xml += "<clientOS>Android-NoCarrierAccess</clientOS>\n";
                    }
                } else {
                    xml += "<clientOS>Android</clientOS>\n";
                }

                xml += "<clientVersion>" + String.valueOf(PermissionHelper.getAppVersionCode()) + "</clientVersion>\n";

                xml += "</activationInfo>\n";

                // The path is appended straight to getCmsUrl, so the base URL is expected to end
                // with a slash.
                url = new URL(ProvisioningSettings.getCmsUrl() + "activate");
            } else {
                xml = new StringBuilder()
                    .append("<?xml version=\"1.0\"?>\n")
                    .append("<activateMsisdnRequest>\n")
                    .toString();

                xml  += "<msisdn>" + TextUtils.htmlEncode(username) + "</msisdn>\n";

                xml += "<imsi>" + imsi + "</imsi>\n";

                xml += "<imei></imei>\n";

                xml += "<simoperator>" + simOperator + "</simoperator>\n";

                // Spaces in the app name and device model are replaced with hyphens before they
                // are inserted.
                final String appName = PermissionHelper.getAppName(context).replaceAll(" ", "-");
                xml += "<appName>" + appName + "</appName>\n";

                final String appVersionName = PermissionHelper.getAppVersionName();
                xml += "<appVersionName>" + appVersionName + "</appVersionName>\n";

                final String appVersionCode = String.valueOf(PermissionHelper.getAppVersionCode());
                xml += "<appVersionCode>" + appVersionCode + "</appVersionCode>\n";

                xml += "<appId>" + context.getApplicationContext().getPackageName() + "</appId>\n";

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null && telephonyManager.hasCarrierPrivileges()) {
                        xml += "<osName>Android</osName>\n";
                    } else {
                        xml += "<osName>Android-NoCarrierAccess</osName>\n";
                    }
                } else {
                    xml += "<osName>Android</osName>\n";
                }

                final String os = PermissionHelper.getOsVersion();
                xml += "<osVersion>" + os + "</osVersion>\n";

                xml += "<deviceVendor>" + PermissionHelper.getDeviceManufacturer() + "</deviceVendor>\n";
                xml += "<deviceModel>" + PermissionHelper.getDeviceModel().replaceAll(" ", "-") + "</deviceModel>\n";

                xml += "</activateMsisdnRequest>\n";

                url = new URL(ProvisioningSettings.getCmsUrl() + "activate/msisdn");
            }

            UniPhoneLog.d(ActivateAccountTask.class.getSimpleName(), "URL: " + url);
            UniPhoneLog.d(ActivateAccountTask.class.getSimpleName(), "XML: " + xml);

            CmsClient client = new CmsClient(context);
            // A null response is treated as no connection and gives 98 below.
            Response httpResponse = client.sendSignedPost(url, xml);

            if (httpResponse != null) {
                switch (httpResponse.code()) {
                    case HttpURLConnection.HTTP_OK:
                        ResponseBody responseBody = httpResponse.body();
                        if(responseBody != null) {
                            // The body is parsed into a DOM. processDocument runs first, then the
                            // operation code is read, then applyChallenge runs on the same
                            // document.
                            BufferedInputStream inputStream = new BufferedInputStream(responseBody.source().inputStream());
                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            Document doc = db.parse(inputStream);
                            doc.getDocumentElement().normalize();

                            CmsDataModel.processDocument(doc);
                            operationCode = CmsDataModel.getOperationCode(doc);
                            CmsDataModel.applyChallenge(doc);
                        } else {
                            // A 200 with no body gives 0, which stops the SIM loop and becomes 96
                            // in doInBackground.
                            operationCode = 0;
                        }
                        break;
                    default:
                        UniPhoneLog.e(ActivateAccountTask.class.getSimpleName(), "Http Response: " + httpResponse.code());
                        // HTTP errors are reported as 99000 plus the status code
                        operationCode = 99000 + httpResponse.code();
                        break;
                }
            } else {
                // no connection to the server
                operationCode = 98;
            }
        } catch (SocketTimeoutException ex) {
            // This catch must stay ahead of the generic Exception catch, because
            // SocketTimeoutException is a subclass and would otherwise yield 97.
            operationCode = 95;
            UniPhoneLog.e(ActivateAccountTask.class.getSimpleName(), ex.getMessage());
        } catch (Exception ex) {
            UniPhoneLog.e(ActivateAccountTask.class.getSimpleName(), ex.getMessage());
            operationCode = 97;
        }
        return operationCode;
    }

    @Override
    public String getKey() {
        // The key is the identifier given at construction.
        return identifier;
    }

    @Override
    public Integer getResult() {
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // With no live listener the completion is dropped here; a later attach still delivers it
        // because the status is then FINISHED.
        TaskListener<Integer, String> ref = listener.get();
        if (ref != null) {
            ref.onTaskComplete(this);
        }
    }
}
