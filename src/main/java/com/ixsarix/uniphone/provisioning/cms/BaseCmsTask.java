/*
 * Shared base for CMS provisioning tasks that run on a background thread and produce a CmsResult.
 * It keeps the CMS base URL for subclasses and holds the Context only weakly, so a pending task
 * does not keep it alive. Subclasses use md5Hex to build hashed values and requestChallenge to
 * fetch a challenge before sending their own request.
 */
package com.ixsarix.uniphone.provisioning.cms;

import android.content.Context;
import android.os.AsyncTask;

import com.ixsarix.uniphone.UniPhoneLog;

import app.provisioning.ProvisioningSettings;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Response;

abstract class BaseCmsTask extends AsyncTask<Void, Void, CmsResult> {
    /**
     * Subclasses read this to build request URLs; requestChallenge does not use it and reads the
     * CMS URL from settings instead.
     */
    final String baseUrl;
    private final WeakReference<Context> contextRef;

    BaseCmsTask(Context context, String cmsUrl) {
        contextRef = new WeakReference<>(context);
        baseUrl = cmsUrl;
    }

    String md5Hex(String value) {
        try {
            StringBuilder result = new StringBuilder();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] data = digest.digest(value.getBytes());
            for (byte datum : data) {
                // OR-ing with 256 forces three hex digits, and the substring keeps the last two
                // with any leading zero: byte 0x0A gives 266, "10a", then "0a"; byte -1 gives 511,
                // "1ff", then "ff". A 16-byte digest yields 32 lowercase characters.
                result.append(Integer.toHexString(256 | (datum & 255)).substring(1, 3));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            // Callers get null rather than an empty string if MD5 is unavailable.
            return null;
        }
    }

    ChallengeResult requestChallenge() {
        String username =  ProvisioningSettings.getProvisioningAccount();
        // An empty account skips the request and returns null, the same value returned when no
        // response arrives or any exception is thrown.
        if (username.length() > 0) {
            try {
                Context context = contextRef.get();
                String postXml = "<?xml version=\"1.0\"?>\n";
                postXml += "<challengeRequest>\n";
                if (username.contains("@")) {
                    postXml += "<email>" + username + "</email>\n";
                } else {
                    postXml += "<msisdn>" + username + "</msisdn>\n";
                }
                postXml += "</challengeRequest>\n";

                // The path segment is appended with no separator added.
                URL cmsUrl = new URL(ProvisioningSettings.getCmsUrl() + "challenge");

                UniPhoneLog.d(getClass().getSimpleName(), "URL: " + cmsUrl);
                UniPhoneLog.d(getClass().getSimpleName(), "XML: " + postXml);
                final CmsClient cmsClient = new CmsClient(context);
                final Response response = cmsClient.sendSignedPost(cmsUrl, postXml);
                if (response != null) {
                    return new ChallengeResult(response, username);
                } else {
                    UniPhoneLog.e(getClass().getSimpleName(), "Open connection to CMS failed");
                }
            } catch (Exception e) {
                UniPhoneLog.e(getClass().getSimpleName(), e.getMessage());
            }
        }
        return null;
    }
}
