/*
 * Base for WorkManager workers that talk to a CMS endpoint: the subclass picks the base URL at
 * construction, then fetches a challenge for an account and answers it with a hash of the API key
 * and the challenge. The URL stays fixed for the worker's lifetime, and requestChallenge returns
 * null on any failure, so callers must check the result.
 */
package com.ixsarix.uniphone.provisioning.cms;

import android.content.Context;
import android.util.Base64;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixsarix.uniphone.UniPhoneLog;

import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.provisioning.ProvisioningSettings;
import okhttp3.Response;
import app.permission.PermissionHelper;
import app.settings.AccountSettings;
import app.settings.SettingsStore;

abstract class ChallengeWorker
		extends Worker
{
	final String baseUrl;


	ChallengeWorker(Context context, WorkerParameters params, int baseUrlType)
	{
		super(context, params);
		PermissionHelper.initialize(getApplicationContext());

		switch (baseUrlType) {
			// default sits before case 0 and falls through, so any unknown type uses the CMS
			// provisioning URL.
			default:
			case 0:
				baseUrl = ProvisioningSettings.getCmsUrl(); // CMS provisioning base, for the signed services
				break;
			case 1:
				baseUrl = ProvisioningSettings.getOasUrl(); // CMS analytics base (pre-register service)
				break;
			case 2:
				baseUrl = ProvisioningSettings.getNotificationUrl(); // CMS notifications base (push token service)
				break;
		}
	}


	String computeChallengeHash(String challenge)
	{
		try {
			MessageDigest md = MessageDigest.getInstance( "MD5" );
			md.reset();

			String combined = ProvisioningSettings.getCmsApiKey() + challenge;

			// Base64.DEFAULT inserts line breaks, including a trailing one; trim removes the
			// trailing whitespace before hashing.
			String code = Base64.encodeToString(combined.getBytes(), Base64.DEFAULT).trim();
			byte [] md5digets  = MessageDigest.getInstance( "MD5" ).digest(code.getBytes());


			StringBuilder b = new StringBuilder();
			for (byte md5diget : md5digets) {
				// OR-ing with 0x100 forces three hex digits, so substring(1,3) keeps two digits
				// with any leading zero: byte 0x0a gives "10a" and then "0a", and byte -1 becomes
				// 255, "1ff", then "ff".
				b.append(Integer.toHexString((md5diget & 0xff) | 0x100).substring(1,3));
			}

			return b.toString();
		} catch( NoSuchAlgorithmException e ) {
			// Callers receive null when MD5 is unavailable.
			return null;
		}
	}


	/*!
	 * \brief Get challenge from CMS server.
	 * \param context Application context.
	 * \param index Account index in array (0 based)
	 */
	ChallengeResult requestChallengeByIndex(Context context, int index)
	{
		AccountSettings account = SettingsStore.getInstance().getSlotAt(index);
		if (account != null) {
			// The challenge is requested for the first MSISDN of the slot; a slot that does not
			// exist gives null.
			return requestChallenge(context, account.getMsisdns().get(0));
		}
		return null;
	}


	/*!
	 * \brief Get challenge from CMS server.
	 * \param context Application context.
	 * \param username Account name.
	 */
	ChallengeResult requestChallenge(Context context, String username)
	{
		try {
			// baseUrl is joined without a separator, so "challenge/" directly follows its final
			// character.
			URL url = new URL(baseUrl + "challenge/" + username);
			UniPhoneLog.d("Provisioning:requestChallenge: ", url.toString());
			CmsClient client = new CmsClient(context);
			// Call CMS server
			Response res = client.sendSignedGet(url);
			// A null response and any exception both end in null after logging.
			if (res != null) {
				return new ChallengeResult(res, username);
			}
			else {
				UniPhoneLog.e(getClass().getSimpleName(), "Failed to connect to CMS service!");
			}
		} catch (Exception ex) {
			UniPhoneLog.e(getClass().getSimpleName(), ex.getMessage());
		}

		return null;
	}

}
