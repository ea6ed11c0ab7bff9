/*
 * Sends HMAC-signed GET and POST requests to a CMS over OkHttp. The constructor picks one shared
 * client. If PermissionHelper.needsSslCertificate() is true, the client trusts a certificate
 * bundle from the app assets. Otherwise it pins certificates when pins are stored, and falls back
 * to a default client when they are not. Each send method signs the method, a UTC timestamp, the
 * host and the path with the CMS API key using HMAC-SHA1. It sends that signature in an
 * Authorization header with a matching Date header, and the call runs synchronously on the
 * caller's thread.
 */
package com.ixsarix.uniphone.provisioning.cms;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.permission.PermissionHelper;
import app.provisioning.ProvisioningSettings;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.CertificatePinner;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CmsClient {
    /**
     * Media type for POST bodies; its charset=utf-8 makes OkHttp encode the string body as UTF-8.
     */
    public static final MediaType XML_MEDIA_TYPE = MediaType.parse("application/xml; charset=utf-8");

    /**
     * Built once by the constructor and reused by both send methods.
     */
    private OkHttpClient httpClient;

    public CmsClient(Context context) {
        OkHttpClient client;
        // Pins are read up front but only used in the branch where no bundled certificate is
        // required.
        IpAddressProvider params = ProvisioningSettings.getProviderPin();
        if (PermissionHelper.needsSslCertificate()) {

            try {
                KeyStore keyStore = KeyStore
                        .getInstance(KeyStore.getDefaultType());
                // Loading with a null stream initializes an empty key store; setCertificateEntry
                // throws on a store that was never loaded.
                keyStore.load(null, null);
                InputStream cert = context.getAssets().open("server.pem");
                BufferedInputStream bis = new BufferedInputStream(cert);
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                // Each generateCertificate call consumes one certificate from the stream, so a
                // bundle with several PEM blocks yields one entry per block; the loop ends when no
                // bytes remain.
                while(bis.available() > 0) {
                    Certificate certificate = cf.generateCertificate(bis);
                    // Appending the current entry count gives every certificate a distinct alias
                    // so none overwrite another; for example, the third certificate gets suffix 2.
                    String host = "www.example.com" + keyStore.size();
                    keyStore.setCertificateEntry(host, certificate);
                }

                TrustManagerFactory tmf = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // The trust managers built here accept only chains that end in the bundled
                // certificates, not the system CAs.
                tmf.init(keyStore);
                TrustManager[] trustManagers = tmf.getTrustManagers();
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, null);
                client = new OkHttpClient.Builder()
                        .sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0])
                        .build();
            } catch (Exception e) {
                // Any failure while reading the asset or building the SSL context falls back to a
                // default client with system trust.
                client = new OkHttpClient();
            }

        } else {
            // No stored pins for the selected CMS means no pinner is set up; the pins apply to the
            // host of the CMS URL.
            if (params != null) {
                // The server chain for the CMS host must match at least one of the four stored
                // pins, or the connection is refused.
                CertificatePinner url = new CertificatePinner.Builder()
                        .add(HttpUrl.get(ProvisioningSettings.getCmsUrl()).host(), params.firstPin, params.secondPin, params.thirdPin, params.fourthPin)
                        .build();

                // Build client with certificate pinning
                client = new OkHttpClient.Builder()
                        .certificatePinner(url)
                        .build();
            }
            else {
                client = new OkHttpClient();
            }
        }

        httpClient = client;
    }

    /**
     * The same value is signed and sent as the Date header, so both must come from one call. A new
     * formatter is made per call because SimpleDateFormat is not thread-safe, and Locale.US keeps
     * the digits ASCII.
     */
    private static String formatUtcTimestamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date());
    }

    private static String hmacSha1Base64(String data, String key) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException {
        SecretKeySpec secret = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(secret);
        byte[] result = mac.doFinal(data.getBytes("UTF-8"));
        // Base64.DEFAULT ends its output with a newline, which is why callers trim the result.
        return android.util.Base64.encodeToString(result, android.util.Base64.DEFAULT);
    }

    Response sendSignedGet(URL url) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, java.io.IOException {
        // Build signature
        String date = formatUtcTimestamp();
        // The signed string joins method, timestamp, host and path with no separators and leaves
        // out the query and port; for example, a GET to host h with path /p signs "GET" +
        // timestamp + "h" + "/p".
        StringBuilder request = new StringBuilder();
        request.append("GET");
        request.append(date);
        request.append(url.getHost());
        request.append(url.getPath());
        String hash = hmacSha1Base64(request.toString(), ProvisioningSettings.getCmsApiKey()).trim();

        StringBuilder author = new StringBuilder();
        author.append("UNIPHONE:");
        author.append(hash);
        String user = author.toString();

        // Build Request
        Request httpRequest = new Request.Builder()
                .url(url)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .header("Date", date)
                .header("Authorization", "CMS " + user)
                .header("Accept-Language", Locale.getDefault().getLanguage())
                .build();

        // Send Request
        Call call = httpClient.newCall(httpRequest);
        // Blocks until the response arrives; the caller owns the returned Response and must close
        // it.
        return call.execute();
    }

    /**
     * Signs exactly like sendSignedGet but with POST as the method; the XML body is not part of
     * the signature.
     */
    public Response sendSignedPost(URL url, String data) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, java.io.IOException {
        // Setup signature
        String date = formatUtcTimestamp();
        StringBuilder request = new StringBuilder();
        request.append("POST");
        request.append(date);
        request.append(url.getHost());
        request.append(url.getPath());
        String hash = hmacSha1Base64(request.toString(), ProvisioningSettings.getCmsApiKey()).trim();

        StringBuilder user = new StringBuilder();
        user.append("UNIPHONE:");
        user.append(hash);
        String signature = user.toString();

        // Setup headers
        StringBuilder accept = new StringBuilder();
        accept.append("application/xml");

        // Setting Accept-Encoding explicitly stops OkHttp from adding its own gzip handling, so an
        // encoded body reaches the caller as sent.
        Headers headers = new Headers.Builder()
                .add("Date", date)
                .add("authorization", "CMS " + signature)
                .add("cache-control", "no-cache")
                .add("Content-Type", "application/xml")
                .add("Accept", accept.toString())
                .add("Accept-Encoding", "deflate")
                .add("Accept-Language", Locale.getDefault().getLanguage())
                .build();

        // Set content
        RequestBody body = RequestBody.create(XML_MEDIA_TYPE, data);
        Request httpRequest = new Request.Builder()
                .url(url)
                .post(body)
                .headers(headers)
                .build();

        // Send Request
        Call call = httpClient.newCall(httpRequest);
        // Synchronous like sendSignedGet; the caller must close the returned Response.
        return call.execute();
    }
}
