/*
 * Sends Basic-authenticated HTTP DELETE, GET, POST and PUT requests built from a
 * ChttpRequestContainer and wraps the outcome in a ChttpResource. Each method asks the feature
 * profile to open a connection for the container's URI. It then turns caching off, adds an
 * Authorization header from the container's user and password, sets the method and the shared
 * timeouts, copies the container's headers, and for POST and PUT writes the container's data as a
 * body before connecting. Any exception in that sequence yields a resource built from the
 * exception text, and a null connection yields null. The methods share no mutable state.
 */
package com.ixsarix.uniphone.jni;

import android.util.Base64;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.wrappers.ChttpRequestContainer;
import com.ixsarix.uniphone.wrappers.ChttpResource;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ChttpRequest
{
    private static final String LOG_TAG = "ChttpRequest";
    /**
     * Both timeouts are in milliseconds, as HttpURLConnection takes them: 15 s to establish the
     * connection and 30 s for each read.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 15000;
    private static final int DEFAULT_SOCKET_TIMEOUT = 30000;

    /**
     * Creates new connection with a server and sends a DELETE request
     * @return a resource containing the result
     */
    public static ChttpResource httpDelete (ChttpRequestContainer container)
    {
        ChttpResource  chttpResponseContainer = null;
        // The profile decides how the connection is opened. If it returns null, every step is
        // skipped and null is returned, so callers must handle null as well as an error resource.
        final HttpURLConnection cHttpUrlConnection = FeatureManager.getProfile().openConnection(container.getUri());

        if(cHttpUrlConnection != null) {
            boolean bIsExceptionAccrued = false; //indicates if an exception was caught
            cHttpUrlConnection.setUseCaches(false);

            try {
                final String auth = container.getUser() + ":" + container.getPassword();
                // getBytes() with no argument uses the platform default charset, so how non-ASCII
                // user names or passwords are encoded before Base64 depends on that charset.
                final byte[] encodedAuth = auth.getBytes();
                // Base64.NO_WRAP adds no line breaks, so the header value holds no newline.
                final String authHeaderValue = "Basic " + Base64.encodeToString(encodedAuth, Base64.NO_WRAP);
                cHttpUrlConnection.setRequestProperty("Authorization", authHeaderValue);

                // Create HTTP Request
                cHttpUrlConnection.setRequestMethod("DELETE");

                // Set default timeouts
                cHttpUrlConnection.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
                cHttpUrlConnection.setReadTimeout(DEFAULT_SOCKET_TIMEOUT);

                // Apply headers provided in data struct
                Map<String, String> headers = container.getHeaders();
                Set<Map.Entry<String, String>> s = headers.entrySet();
                for (Map.Entry<String, String> next : s) {
                    // These headers are applied after Authorization, and setRequestProperty
                    // overwrites an existing key. A container header named Authorization therefore
                    // replaces the Basic value set above.
                    cHttpUrlConnection.setRequestProperty(next.getKey(), next.getValue());
                }
                // The method and all request properties must be set before this call, because an
                // open connection rejects further changes with an exception.
                cHttpUrlConnection.connect();
            }
            catch (Exception e) {
                // Any exception from configuring or connecting ends up here, including one raised
                // by a null header map. The flag then stops the connection-based resource below
                // from replacing this error resource.
                chttpResponseContainer =  new ChttpResource(e.toString());
                UniPhoneLog.e(LOG_TAG, e.toString());
                bIsExceptionAccrued = true;
            }
            //create chttpResponseContainer when http delete was succeeded
            if(bIsExceptionAccrued == false) {
                // Reached only when every step in the try block finished; the resource is built
                // from the connection object itself.
                chttpResponseContainer = new ChttpResource (cHttpUrlConnection);
            }
        }
        // Three outcomes: null when no connection was opened, an error resource, or a resource
        // wrapping the connection.
        return chttpResponseContainer;
    }

    /**
     * Creates new connection with a server and sends a GET request
     * @return a resource containing the result
     */
    public static ChttpResource httpGet(ChttpRequestContainer container)
    {
        ChttpResource  chttpResponseContainer = null;
        final HttpURLConnection cHttpUrlConnection = FeatureManager.getProfile().openConnection(container.getUri());

        // Follows the same null-connection and error rules as httpDelete.
        if(cHttpUrlConnection != null) {
            boolean bIsExceptionAccrued = false; //indicates if an exception was caught
            cHttpUrlConnection.setUseCaches(false);

            try {
                final String auth = container.getUser() + ":" + container.getPassword();
                final byte[] encodedAuth = auth.getBytes();
                final String authHeaderValue = "Basic " + Base64.encodeToString(encodedAuth, Base64.NO_WRAP);
                cHttpUrlConnection.setRequestProperty("Authorization", authHeaderValue);

                // Create HTTP Request
                cHttpUrlConnection.setRequestMethod("GET");

                // Set default timeouts
                cHttpUrlConnection.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
                cHttpUrlConnection.setReadTimeout(DEFAULT_SOCKET_TIMEOUT);

                // Apply headers provided in data struct
                Map<String, String> headers = container.getHeaders();
                Set<Map.Entry<String, String>> s = headers.entrySet();
                // This explicit iterator is equivalent to the for-each loop in httpDelete; headers
                // are set in the map's iteration order.
                Iterator<Map.Entry<String, String>> it = s.iterator();

                while(it.hasNext()) {
                    Map.Entry<String, String> next = it.next();
                    cHttpUrlConnection.setRequestProperty(next.getKey(), next.getValue());
                }
                // GET sends no body, so doOutput keeps its default and the connection is opened
                // here.
                cHttpUrlConnection.connect();
            }
            catch (Exception e) {
                chttpResponseContainer =  new ChttpResource(e.toString());
                UniPhoneLog.e(LOG_TAG, e.toString());
                bIsExceptionAccrued = true;
            }
            //create chttpResponseContainer when http get was succeeded
            if(bIsExceptionAccrued == false) {
                chttpResponseContainer = new ChttpResource (cHttpUrlConnection);
            }
        }
        return chttpResponseContainer;
    }

    /**
     * Creates new connection with a server and sends a POST request
     * @return a resource containing the result
     */
    public static ChttpResource httpPost(ChttpRequestContainer container)
    {
        ChttpResource  chttpResponseContainer = null;
        final HttpURLConnection cHttpUrlConnection = FeatureManager.getProfile().openConnection(container.getUri());

        if(cHttpUrlConnection != null) {
            boolean bIsExceptionAccrued = false; //indicates if an exception was caught
            cHttpUrlConnection.setUseCaches(false);

            try {
                final String auth = container.getUser() + ":" + container.getPassword();
                final byte[] encodedAuth = auth.getBytes();
                final String authHeaderValue = "Basic " + Base64.encodeToString(encodedAuth, Base64.NO_WRAP);
                cHttpUrlConnection.setRequestProperty("Authorization", authHeaderValue);

                // Create HTTP Request
                cHttpUrlConnection.setRequestMethod("POST");

                // Set default timeouts
                cHttpUrlConnection.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
                cHttpUrlConnection.setReadTimeout(DEFAULT_SOCKET_TIMEOUT);

                // This must be true before getOutputStream below; otherwise HttpURLConnection
                // throws ProtocolException, which would come back as an error resource.
                cHttpUrlConnection.setDoOutput(true);

                // Apply headers provided in data struct
                Map<String, String> headers = container.getHeaders();
                Set<Map.Entry<String, String>> s = headers.entrySet();
                Iterator<Map.Entry<String, String>> it = s.iterator();

                // Headers must be set before getOutputStream, because obtaining the stream opens
                // the connection and later setRequestProperty calls throw IllegalStateException.
                while(it.hasNext()) {
                    Map.Entry<String, String> next = it.next();
                    cHttpUrlConnection.setRequestProperty(next.getKey(), next.getValue());
                }

                // Request body
                OutputStream os = cHttpUrlConnection.getOutputStream();
                // The body is always encoded as UTF-8, whatever charset a Content-Type header from
                // the container names.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // Null data makes write throw NullPointerException, which the catch below turns
                // into an error resource.
                writer.write (container.getData());

                writer.flush();
                // Closing the writer also closes the wrapped OutputStreamWriter and the
                // connection's stream, which ends the request body before connect().
                writer.close();
                os.close();

                cHttpUrlConnection.connect();
            }
            catch (Exception e) {
                // A failure while writing the body lands here too, so the caller gets the same
                // kind of error resource as for a configuration failure.
                chttpResponseContainer =  new ChttpResource(e.toString());
                UniPhoneLog.e(LOG_TAG, e.toString());
                bIsExceptionAccrued = true;
            }
            //create chttpResponseContainer when http post was succeeded
            if(bIsExceptionAccrued == false ) {
                chttpResponseContainer = new ChttpResource (cHttpUrlConnection);
            }
        }
        return chttpResponseContainer;
    }

    /**
     * Creates new connection with a server and sends a PUT request
     * @return a resource containing the result
     */
    public static ChttpResource httpPut(ChttpRequestContainer container)
    {
        ChttpResource  chttpResponseContainer = null;
        final HttpURLConnection cHttpUrlConnection = FeatureManager.getProfile().openConnection(container.getUri());

        if(cHttpUrlConnection != null) {
            boolean bIsExceptionAccrued = false; //indicates if an exception was caught
            cHttpUrlConnection.setUseCaches(false);

            try {
                final String auth = container.getUser() + ":" + container.getPassword();
                final byte[] encodedAuth = auth.getBytes();
                final String authHeaderValue = "Basic " + Base64.encodeToString(encodedAuth, Base64.NO_WRAP);
                cHttpUrlConnection.setRequestProperty("Authorization", authHeaderValue);

                // Create HTTP Request
                cHttpUrlConnection.setRequestMethod("PUT");

                // Set default timeouts
                cHttpUrlConnection.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
                cHttpUrlConnection.setReadTimeout(DEFAULT_SOCKET_TIMEOUT);

                // PUT repeats the POST sequence step for step, and only the method string differs.
                cHttpUrlConnection.setDoOutput(true);

                // Apply headers provided in data struct
                Map<String, String> headers = container.getHeaders();
                Set<Map.Entry<String, String>> s = headers.entrySet();
                Iterator<Map.Entry<String, String>> it = s.iterator();

                while(it.hasNext()) {
                    Map.Entry<String, String> next = it.next();
                    cHttpUrlConnection.setRequestProperty(next.getKey(), next.getValue());
                }

                // Request body
                OutputStream os = cHttpUrlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write (container.getData());

                writer.flush();
                writer.close();
                os.close();

                cHttpUrlConnection.connect();
            }
            catch (Exception e) {
                chttpResponseContainer =  new ChttpResource(e.toString());
                UniPhoneLog.e(LOG_TAG, e.toString());
                bIsExceptionAccrued = true;
            }
            //create chttpResponseContainer when http put was succeeded
            if(bIsExceptionAccrued == false ) {
                chttpResponseContainer = new ChttpResource (cHttpUrlConnection);
            }
        }
        return chttpResponseContainer;
    }
}
