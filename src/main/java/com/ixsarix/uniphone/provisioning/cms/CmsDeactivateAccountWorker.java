/*
 * A WorkManager worker that asks the CMS server for a challenge for the MSISDN in its input data.
 * When the server answers with a challenge, it posts a signed simlockConfirm XML carrying the
 * challenge response and push token. doWork holds CmsDataModel.lock across both the challenge
 * request and the confirmation, and maps the returned CMS status to a success, failure or retry
 * result.
 */
package com.ixsarix.uniphone.provisioning.cms;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.ixsarix.uniphone.UniPhoneLog;

import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Response;
import app.settings.SettingsStore;

public class CmsDeactivateAccountWorker
		extends ChallengeWorker
{
	private final String msisdn;


	public CmsDeactivateAccountWorker(Context context, WorkerParameters params)
	{
		super(context, params, 0);

		final Data data = params.getInputData();
		// Null when the input has no "MSISDN" key; doWork fails early on null or empty.
		msisdn = data.getString("MSISDN");
	}



	/*!
	 * \brief Send SIM locking confirmation to CMS server.
	 */
	@SuppressLint("HardwareIds")
	private Result sendSimLockConfirm(Context context, String challenge)
	{
		// Stays failure unless the server answers HTTP 200, so a non-200 code or a null response
		// both fail the work.
		Result result = Result.failure();

		try {
			// Create XML fragment.
			String urlSpec = baseUrl + "simlockConfirm";
			String xml = "<?xml version=\"1.0\"?>\n";
			xml += "<simlockConfirm>\n";
			xml += "<msisdn>" + msisdn + "</msisdn>\n";
			// The challenge string comes from requestChallenge in doWork, and the server expects
			// its hash here.
			xml += "<challengeResponse>" + computeChallengeHash(challenge) + "</challengeResponse>\n";
			xml += "<pushToken>" + SettingsStore.getInstance().getPushToken() + "</pushToken>\n";
			xml += "</simlockConfirm>\n";

			UniPhoneLog.d(getClass().getSimpleName(),"XML: "+ xml);

			URL url = new URL(urlSpec);
			UniPhoneLog.d(getClass().getSimpleName(), urlSpec);

			CmsClient client = new CmsClient(context);
			Response res = client.sendSignedPost(url, xml);
			if (res != null) {
				if (res.code() == HttpURLConnection.HTTP_OK)
				{
					result = Result.success();
				}
			}
			else {
				UniPhoneLog.e(getClass().getSimpleName(), "Failed to Connect to CMS!");
			}

		} catch (Exception ex) {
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
		// Fail if input data is invalid.
		if (msisdn == null || msisdn.isEmpty()) {
			return Result.failure();
		}

		Result result = Result.success();

		// Taken before the challenge request so no other holder of this lock runs between the
		// challenge and its confirmation.
		CmsDataModel.lock.lock();

		ChallengeResult challenge = requestChallenge(getApplicationContext(), msisdn);
		if (challenge != null) {
			switch (challenge.cmsStatus) {

				case 1: // CHALLENGE

					// Confirm msisdn.
					result = sendSimLockConfirm(getApplicationContext(), challenge.challenge);
					break;

				case 3: // FAIL
					result = Result.failure();
					break;

				case 4: // RETRY
					// Retry lets WorkManager reschedule the work under its backoff policy.
					result = Result.retry();
					break;

				case 5: // AUTH_FAIL
				case 8:
					result = Result.failure();
					break;

				case 10:
					result = Result.retry();
					break;

				case 0:
					// Automatically retry.
					result = Result.retry();
					break;

				// For example, status 2 returns success without sending any confirmation.
				default:
					// Other status codes keep the success result.
					break;
			}
		} else {
			// A null challenge result means no usable server reply, so the work fails instead of
			// retrying.
			result = Result.failure();
		}

		CmsDataModel.lock.unlock();

		return result;
	}
}
