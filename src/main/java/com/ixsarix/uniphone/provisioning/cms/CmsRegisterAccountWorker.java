/*
 * Registers account slot 0 with the CMS over and over: it requests a challenge, posts an XML
 * registration request carrying the challenge hash and app and device details, applies the
 * provisioning data returned, and schedules its own next run as the unique work "RegisterAccount".
 * The challenge and register exchange run under CmsDataModel.lock. sendRegisterRequest sets
 * unprovisioned when the server rejects the account, and doWork then stops rescheduling. Otherwise
 * the delay is the register period after success and the retry period after failure or retry.
 */
package com.ixsarix.uniphone.provisioning.cms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.LaunchUniPhoneServiceWorker;
import com.ixsarix.uniphone.UniPhoneService;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import app.provisioning.ProvisioningSettings;
import okhttp3.Response;
import okhttp3.ResponseBody;
import app.permission.PermissionHelper;
import app.settings.AccountSettings;
import app.settings.SettingsStore;
import app.settings.SimController;

public class CmsRegisterAccountWorker
		extends ChallengeWorker
{
	/**
	 * Set by sendRegisterRequest on status 3 or 5; doWork checks it after the exchange to skip
	 * rescheduling.
	 */
	private boolean unprovisioned = false;

	public CmsRegisterAccountWorker(Context context, WorkerParameters params)
	{
		// Type 0 selects the CMS provisioning base URL.
		super(context, params, 0);
	}


	/*!
	 * \brief Send registration request to CMS server.
	 * \param context Application context.
	 * \param challenge Challenge received from the CMS server.
	 * \param accountIndex Index of account to register.
	 */
	@SuppressLint("HardwareIds")
	private Result sendRegisterRequest(Context context, String challenge, int accountIndex)
	{
		// Stays failure unless a 200 response with a body yields a handled status; a missing slot,
		// another HTTP code or an unlisted status all return failure.
		Result result = Result.failure();

		try {
			AccountSettings account = SettingsStore.getInstance().getSlotAt(accountIndex);
			if (account != null) {
				String msisdn = account.getMsisdns().get(0);

				// Create XML fragment.
				String urlSpec = baseUrl + "register";
				String xml = "<?xml version=\"1.0\"?>\n";

				// CMS version 4 expects activateMsisdnRegisterRequest, which joins app name,
				// version name and version code with hyphens in one element; every other version
				// uses registerRequest with separate fields.
				if (ProvisioningSettings.getCmsVersion() == 4) {
					xml += "<activateMsisdnRegisterRequest>\n";
					xml += "<username>" + msisdn + "</username>\n";
					xml += "<challengeResponse>" + computeChallengeHash(challenge) + "</challengeResponse>\n";
					// For example, app name "My Phone", version name "2.1" and code 45 give
					// "My-Phone-2.1-45".
					xml += "<appVersion>" + PermissionHelper.getAppName(context).replaceAll(" ", "-") + "-" + PermissionHelper.getAppVersionName() + "-" + PermissionHelper.getAppVersionCode() + "</appVersion>\n";
					xml += "<deviceId>" + SettingsStore.getInstance().getPushToken() + "</deviceId>\n";
					xml += "<deviceInfo>" + Build.MODEL.replaceAll(" ", "-") + "</deviceInfo>\n";
					// From Android Q on, osInfo carries NoCarrierAccess unless the app holds
					// carrier privileges; earlier releases always send the plain Android prefix.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
						if (manager != null && manager.hasCarrierPrivileges()) {
							xml += "<osInfo>Android-" + PermissionHelper.getOsVersion() + "</osInfo>\n";
						}
						else {
							xml += "<osInfo>Android-NoCarrierAccess-" + PermissionHelper.getOsVersion() + "</osInfo>\n";
						}
					}
					else {
						xml += "<osInfo>Android-" + PermissionHelper.getOsVersion() + "</osInfo>\n";
					}

					xml += "</activateMsisdnRegisterRequest>\n";
				}
				else {
					xml += "<registerRequest>\n";
					xml += "<msisdn>" + msisdn + "</msisdn>\n";
					xml += "<challengeResponse>" + computeChallengeHash(challenge) + "</challengeResponse>\n";
					xml += "<appName>" + PermissionHelper.getAppName(context).replaceAll(" ", "-") + "</appName>\n";
					xml += "<appVersionName>" + PermissionHelper.getAppVersionName() + "</appVersionName>\n";
					xml += "<appVersionCode>" + PermissionHelper.getAppVersionCode() + "</appVersionCode>\n";
					xml += "<appId>" + context.getApplicationContext().getPackageName() + "</appId>\n";
					xml += "<osName>Android</osName>\n";
					xml += "<osVersion>" + PermissionHelper.getOsVersion() + "</osVersion>\n";
					xml += "<deviceVendor>" + PermissionHelper.getDeviceManufacturer() + "</deviceVendor>\n";
					xml += "<deviceModel>" + PermissionHelper.getDeviceModel().replaceAll(" ", "-") + "</deviceModel>\n";
					xml += "<deviceId>" + SettingsStore.getInstance().getPushToken() + "</deviceId>\n";
					xml += "</registerRequest>\n";
				}

				
				URL url = new URL(urlSpec);

				UniPhoneLog.d(getClass().getSimpleName(), "URL: " + url);

				UniPhoneLog.d(getClass().getSimpleName(), "XML: " + xml);

				CmsClient client = new CmsClient(context);
				Response res = client.sendSignedPost(url, xml);
				if (res != null) {
					if (res.code() == HttpURLConnection.HTTP_OK) {

						// Process XML content.
						ResponseBody resBody = res.body();
						if (resBody != null) {
							BufferedInputStream bis = new BufferedInputStream(resBody.source().inputStream());
							DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
							// Entity references are left unexpanded while the server's reply is
							// parsed.
							factory.setExpandEntityReferences(false);
							DocumentBuilder builder = factory.newDocumentBuilder();
							Document doc = builder.parse(bis);
							doc.getDocumentElement().normalize();

							// The whole document goes to CmsDataModel before the status code is
							// read, whatever that status turns out to be.
							CmsDataModel.processDocument(doc);

							// Process returned StatusCode
							int statusCode = CmsDataModel.getOperationCode(doc);
							switch (statusCode) {

								case 1: // OK
									// Provisioning done.
									if (CmsDataModel.applyProvisioning(doc)) {
										CmsDataModel.applyUserAccounts(context, doc);
										CmsDataModel.applyCmsConfiguration(context, doc);

										// Registration settings have changed, force next re-register cycle.

										LaunchUniPhoneServiceWorker.enqueueReregister(context, 0);
										// Runs after accounts and configuration are written, so
										// the service and the slot update see the new values.
										UniPhoneService service = UniPhoneService.getInstance();
										if (service != null) {
											service.refreshEngineState();
										}
										SettingsStore.getInstance().onSlotUpdate(accountIndex, true);
									}

									result = Result.success();
									break;

								case 3: // FAIL
									UniPhoneLog.d( getClass ().getSimpleName(), "CMS register request account missing, Unprovision client" );
									// Marks the slot unprovisioned with the given message key; the
									// flag set next stops doWork from rescheduling.
									SettingsStore.setProvisioningState(accountIndex, false, "wizard_provision_response_blocked_number");
									unprovisioned = true;
									result = Result.failure();
									break;

								case 0:
								case 4: // RETRY
								case 10:
									// Statuses 0, 4 and 10 ask for a retry, which doWork turns
									// into a run after the retry period.
									result = Result.retry();
									break;

								case 5: // AUTH_FAIL
									UniPhoneLog.d( getClass ().getSimpleName(), "CMS register request Authorization failed, Unprovision client" );
									SettingsStore.setProvisioningState(accountIndex, false, "wizard_provisioning_failed");
									unprovisioned = true;
									result = Result.failure();
									break;
							}
						}
					}
				}
				else {
					UniPhoneLog.e(getClass().getSimpleName(), "Failed to Connect to CMS!");
				}
			}
		} catch (Exception ex) {
			// Any exception, XML parsing errors included, gives failure, and doWork answers that
			// with REPLACE scheduling.
			UniPhoneLog.e(getClass().getSimpleName(), ex.getMessage());
			ex.printStackTrace();
			result = Result.failure();
		}

		return result;
	}


	@NonNull
	@Override
	public Result doWork()
	{
		Result result = Result.success();
		SimController settingsStore = SettingsStore.getInstance();

		// With no slots the worker returns success without scheduling another run, so the cycle
		// ends until the work is enqueued again.
		if (!(settingsStore.getSlotCount() > 0)) {
			return result;
		}
		// The lock covers the challenge and the register request together; the finally below
		// releases it, also on the early returns inside the try.
		CmsDataModel.lock.lock();
		try {

		// Only slot 0 is ever registered here.
		ChallengeResult challenge = requestChallengeByIndex(getApplicationContext(), 0);

		if (challenge != null) {
			switch (challenge.cmsStatus) {

				case 1: // CHALLENGE

					result = sendRegisterRequest(getApplicationContext(), challenge.challenge, 0);
					break;

				// Statuses 3 and 5 return straight away: finally still releases the lock, and no
				// later run is scheduled.
				case 3: // FAIL
					UniPhoneLog.d( getClass ().getSimpleName(), "CMS register request account missing, Unprovision client" );
					SettingsStore.setProvisioningState(0, false, "wizard_provision_response_blocked_number");
					// Client is unprovisioned, no further register request is queued.
					return Result.failure();

				case 4: // RETRY
					result = Result.retry();
					break;

				case 5: // AUTH_FAIL
					UniPhoneLog.d( getClass ().getSimpleName(), "CMS register request Authorization failed, Unprovision client" );
					SettingsStore.setProvisioningState(0, false, "wizard_provisioning_failed");
					// Client is unprovisioned, no further register request is queued.
					return Result.failure();

				// Status 8 ends successfully without a register request, and the next run follows
				// after the register period.
				case 8:
					result = Result.success();
					break;

				case 10:
					result = Result.retry();
					break;

				case 0:
					// Automatically retry.
					result = Result.retry();
					break;

				// An unknown status therefore schedules the next run after the register period.
				default:
					// Other status codes keep the success result.
					break;
			}
		} else {
			// A missing challenge result, whether from a missing slot, no response or an
			// exception, counts as failure and schedules a run after the retry period with
			// REPLACE.
			result = Result.failure();
		}

		} finally {
			CmsDataModel.lock.unlock();
		}
		// Read after the lock is released; only sendRegisterRequest sets it.
		if (unprovisioned) {
			// Client is unprovisioned, no further register request is queued.
			return result;
		}

		// Both periods are taken as milliseconds, and a retry result also uses the retry period.
		int delay = result.equals(Result.success()) ?
				CmsDataModel.getRegisterPeriod() :
				CmsDataModel.getRetryPeriod();

		// The next run waits for a connected network as well as for the delay.
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();

		OneTimeWorkRequest r = new OneTimeWorkRequest.Builder(CmsRegisterAccountWorker.class)
				.setConstraints(constraints)
				.setInitialDelay(delay, TimeUnit.MILLISECONDS)
				.build();
		WorkManager
				.getInstance(getApplicationContext())
				.beginUniqueWork("RegisterAccount",  result.equals(Result.failure()) ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.APPEND, r)
				.enqueue();
		UniPhoneLog.d( getClass().getSimpleName(), "registerAccount Queued" );

		return result;
	}
}
