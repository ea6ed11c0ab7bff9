/*
 * Registers the provisioning account with the CMS on a background thread and, on success, applies
 * the returned provisioning, accounts and configuration locally. doInBackground reads the account,
 * activation code and stored challenge from ProvisioningSettings, and fetches a new challenge
 * through requestChallenge when none is stored. It then calls sendRegistration, which hashes the
 * activation code with the challenge, picks one of three request formats, posts it through
 * CmsClient and records an integer code in result. The AsyncTask value is always null, so
 * listeners read the outcome through getResult. A listener attached after completion is notified
 * at once.
 */
package com.ixsarix.uniphone.provisioning.cms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.ixsarix.uniphone.UniPhoneLog;

import app.permission.PermissionHelper;
import app.settings.SettingsStore;
import app.provisioning.ProvisioningSettings;
import app.tasks.ActivationTask;
import app.tasks.TaskListener;

import java.io.BufferedInputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import okhttp3.ResponseBody;
import okhttp3.Response;

public class RegisterAccountTask extends BaseCmsTask implements ActivationTask<Integer, String> {
	private WeakReference<TaskListener<Integer, String>> listener = null;
	/**
	 * Null until doInBackground starts. After that it holds 0, a CMS operation code, or a fixed
	 * failure code: 95, 97, 98, or 99000 plus an HTTP status.
	 */
	private Integer result;
	/**
	 * Set from settings in doInBackground, so getKey returns null before the task runs.
	 */
	private String username;

	public RegisterAccountTask(TaskListener<Integer, String> taskListener) {
		// The base URL is read from settings once, here, so later changes to that setting do not
		// move this task's registration URL.
		super(taskListener.getContext(), ProvisioningSettings.getCmsUrl());
		listener = new WeakReference<>(taskListener);
	}

	@SuppressLint("HardwareIds")
	private void sendRegistration(String username, String password, String challenge) {

		try {
			Context context = listener.get().getContext();
			String cr;
			// A missing Context gives 97 here, where InitTask reports 0.
			if (context == null) {
				result = 97;
				return;
			}
			final MessageDigest md = MessageDigest.getInstance("MD5");

			md.reset();
			// Uses the same scheme as ChallengeResult.computeChallengeResponse, with the
			// activation code as the key: Base64 of code plus challenge, trailing newline trimmed,
			// then 32 hex MD5 digits.
			cr = md5Hex(Base64.encodeToString((password + challenge).getBytes(),
					Base64.DEFAULT).trim());

			String postXml;

			URL cmsUrl;
			// CMS version 4 takes precedence over the form of the username: even an email address
			// is sent in a username element to the generic register path.
			if (ProvisioningSettings.getCmsVersion() == 4) {
				postXml = "<?xml version=\"1.0\"?>\n";
				postXml += "<activateMsisdnRegisterRequest>\n";

				postXml += "<username>" + username + "</username>\n";
				postXml += "<challengeResponse>" + cr + "</challengeResponse>\n";
				// Version 4 joins name, version name and version code with hyphens, so an app
				// named "My App" at 2.1, code 210, sends "My-App-2.1-210".
				postXml += "<appVersion>" + PermissionHelper.getAppName(context).replaceAll(" ", "-") +
						"-" + PermissionHelper.getAppVersionName() +
						"-" + PermissionHelper.getAppVersionCode() + "</appVersion>\n";
				postXml += "<deviceId>" + SettingsStore.getInstance().getPushToken() + "</deviceId>\n";
				postXml += "<deviceInfo>"+Build.MODEL.replaceAll(" ", "-") + "</deviceInfo>\n";

				// From Android Q on, osInfo is marked NoCarrierAccess when the telephony service
				// is missing or lacks carrier privileges; on older releases it is never marked.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					if (telephonyManager != null && telephonyManager.hasCarrierPrivileges()) {
						postXml += "<osInfo>Android-" + PermissionHelper.getOsVersion() + "</osInfo>\n";
					} else {
						postXml += "<osInfo>Android-NoCarrierAccess-" + PermissionHelper.getOsVersion() + "</osInfo>\n";
					}

				} else {
					postXml += "<osInfo>Android-" + PermissionHelper.getOsVersion() + "</osInfo>\n";
				}
				postXml += "</activateMsisdnRegisterRequest>\n";
				cmsUrl = new URL(baseUrl + "activate/register/");
			} else if (username.contains("@")) {
				postXml = "<?xml version=\"1.0\"?>\n";
				postXml += "<activateEmailRegisterRequest>\n";

				postXml += "<email>" + username + "</email>\n";
				postXml += "<challengeResponse>" + cr + "</challengeResponse>\n";
				postXml += "<appName>" + PermissionHelper.getAppName(context).replaceAll(" ", "-") + "</appName>\n";
				postXml += "<appVersionName>" + PermissionHelper.getAppVersionName() + "</appVersionName>\n";
				postXml += "<appVersionCode>" + PermissionHelper.getAppVersionCode() + "</appVersionCode>\n";
				postXml += "<appId>" + context.getApplicationContext().getPackageName() + "</appId>\n";
				postXml += "<osName>Android</osName>\n";
				postXml += "<osVersion>" + PermissionHelper.getOsVersion() + "</osVersion>\n";
				postXml += "<deviceVendor>" + PermissionHelper.getDeviceManufacturer() + "</deviceVendor>\n";
				postXml += "<deviceModel>" + PermissionHelper.getDeviceModel().replaceAll(" ", "-") + "</deviceModel>\n";
				postXml += "<deviceId>" + SettingsStore.getInstance().getPushToken() + "</deviceId>\n";

				postXml += "</activateEmailRegisterRequest>\n";
				cmsUrl = new URL(baseUrl + "activate/register/email");
			} else {
				postXml = "<?xml version=\"1.0\"?>\n";
				postXml += "<activateMsisdnRegisterRequest>\n";

				postXml += "<msisdn>" + username + "</msisdn>\n";
				postXml += "<challengeResponse>" + cr + "</challengeResponse>\n";
				postXml += "<appName>" + PermissionHelper.getAppName(context).replaceAll(" ", "-") + "</appName>\n";
				postXml += "<appVersionName>" + PermissionHelper.getAppVersionName() + "</appVersionName>\n";
				postXml += "<appVersionCode>" + PermissionHelper.getAppVersionCode() + "</appVersionCode>\n";
				postXml += "<appId>" + context.getApplicationContext().getPackageName() + "</appId>\n";
				postXml += "<osName>Android</osName>\n";
				postXml += "<osVersion>" + PermissionHelper.getOsVersion() + "</osVersion>\n";
				postXml += "<deviceVendor>" + PermissionHelper.getDeviceManufacturer() + "</deviceVendor>\n";
				postXml += "<deviceModel>" + PermissionHelper.getDeviceModel().replaceAll(" ", "-") + "</deviceModel>\n";
				postXml += "<deviceId>" + SettingsStore.getInstance().getPushToken() + "</deviceId>\n";

				postXml += "</activateMsisdnRegisterRequest>\n";
				cmsUrl = new URL(baseUrl + "activate/register/msisdn");
			}

			UniPhoneLog.d(RegisterAccountTask.class.getSimpleName(), "URL: " + cmsUrl);
			// The challenge response is masked so that it never reaches the log
			UniPhoneLog.d(RegisterAccountTask.class.getSimpleName(), "XML: " + postXml.replace(
					"<challengeResponse>" + cr + "</challengeResponse>", "<challengeResponse>***</challengeResponse>"));
			final CmsClient cmsClient = new CmsClient(context);
			final Response response = cmsClient.sendSignedPost(cmsUrl, postXml);
			if (response != null) {
				if (response.code() == 200) {
					final ResponseBody body = response.body();
					if (body != null) {
						final BufferedInputStream is = new BufferedInputStream(body.source().inputStream());
						final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						final DocumentBuilder db = dbf.newDocumentBuilder();
						final Document xmlDoc = db.parse(is);
						xmlDoc.getDocumentElement().normalize();
						CmsDataModel.processDocument(xmlDoc);
						// Save values to provisioned settings
						result = CmsDataModel.getOperationCode(xmlDoc);
						// Only operation code 1 applies the returned data, activates the wizard
						// and enables VoIP login on the slot; any other code stays in result for
						// the listener. If one of these steps throws, the catch below overwrites
						// the 1 with 97.
						if (result == 1) {
							CmsDataModel.applyProvisioning(xmlDoc);
							CmsDataModel.applyUserAccounts(context, xmlDoc);
							CmsDataModel.applyCmsConfiguration(context, xmlDoc);

							ProvisioningSettings.activateWizard();
							SettingsStore.getInstance().getSlot().setVoipLoginEnabled(true);
						}
					} else {
						result = 0;
					}
				} else {
					UniPhoneLog.e(RegisterAccountTask.class.getSimpleName(), "Http Response: " + response.code());
					// A 503 reply, for example, is reported as 99503.
					result = 99000 + response.code();
				}
			} else {
				result = 98;
			}
		} catch (SocketTimeoutException e) {
			// 95 marks a socket timeout and 97 any other failure, the same codes InitTask uses.
			result = 95;
		} catch (Exception e) {
			e.printStackTrace();
			result = 97;
		}
	}

	@Override
	public void detach() {
		listener.clear();
	}

	@Override
	public void attach(TaskListener<Integer, String> taskListener) {
		listener = new WeakReference<>(taskListener);
		// A finished task has already run onPostExecute, so a listener attached late is notified
		// here.
		if (this.getStatus() == Status.FINISHED) {
			taskListener.onTaskComplete(this);
		}
	}

	@Override
	protected CmsResult doInBackground(Void... params) {
		result = 0;
		try {
			username = ProvisioningSettings.getProvisioningAccount();
			String password = ProvisioningSettings.getActivationCode();
			String challenge = ProvisioningSettings.getProvisioningChallenge();

			// A stored challenge is reused, and a new one is requested only when the stored one is
			// empty.
			if (challenge.isEmpty()) {
				ChallengeResult challengeResult = requestChallenge();

				if (challengeResult == null) {
					// If no challenge reply arrives at all, result stays 0 and no registration is
					// sent.
					return null;
				}

				// A CMS status other than 1 stops here. With HTTP 200 the CMS operation code
				// becomes the result; otherwise the result is 98.
				if (challengeResult.cmsStatus != 1) {
					if (challengeResult.getErrorCode() == 200) {
						result = challengeResult.getOperationCode();
					} else {
						result =  98;
					}
					return null;
				} else {
					challenge = challengeResult.challenge;
				}
			}
			sendRegistration(username, password, challenge);
		} catch (SecurityException e) {
			UniPhoneLog.e(RegisterAccountTask.class.getSimpleName(), e.getMessage());
			result = 97;
			UniPhoneLog.d("AsyncActivationRegisterAccount", "Result: " + result);
		}

		return null;
	}

	@Override
	public String getKey() {
		return username;
	}

	@Override
	public Integer getResult() {
		return result;
	}

	@Override
	protected void onPostExecute(CmsResult cmsResult) {
		TaskListener<Integer, String> taskListener = listener.get();
		// A detached task drops the completion until a listener attaches.
		if (taskListener == null)
			return;
		taskListener.onTaskComplete(this);
	}
}
