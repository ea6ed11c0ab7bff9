/*
 * Base for background CMS tasks that must obtain a server challenge before their main request.
 * Subclasses pass the CMS base URL, call requestChallenge from doInBackground and check lastError
 * to learn why null came back; the field is only ever overwritten, never cleared.
 */
package com.ixsarix.uniphone.provisioning.cms;

import android.content.Context;
import android.os.AsyncTask;

import com.ixsarix.uniphone.UniPhoneLog;

import app.settings.AccountSettings;
import app.settings.SettingsStore;

import java.net.URL;

import okhttp3.Response;

public abstract class ChallengeTask extends AsyncTask<Void, Void, CmsResult> {
    protected final String baseUrl;
    protected Exception lastError = null;

    protected ChallengeTask(String cmsUrl) {
        baseUrl = cmsUrl;
    }

    protected ChallengeResult requestChallenge(final Context context, int accountIndex) {
        AccountSettings account = SettingsStore.getInstance().getSlotAt(accountIndex);
        if (account != null) {
            // The account's first MSISDN serves as the username; an empty one skips the request
            // and returns null without touching lastError.
            String username =  account.getMsisdns().get(0);
            if (username.length() > 0) {
                try {
                    // The username is appended directly after "challenge/", so baseUrl must
                    // already end with a path separator.
                    URL cmsUrl = new URL(baseUrl + "challenge/" + username);
                    UniPhoneLog.d("Provisioning:requestChallenge: ", cmsUrl.toString());
                    final CmsClient cmsClient = new CmsClient(context);
                    final Response response = cmsClient.sendSignedGet(cmsUrl);
                    if (response != null) {
                        return new ChallengeResult(response, username);
                    } else {
                        lastError = new IllegalStateException("Open connection to CMS failed");
                    }
                } catch (Exception e) {
                    lastError = e;
                }
            }
        }
        // Null covers a missing account slot, an empty username, no response and a caught
        // exception alike.
        return null;
    }
}
