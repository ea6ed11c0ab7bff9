/*
 * Sends an init request describing the app, OS and device to the CMS on a background thread and
 * reports an integer result code to a weakly held listener. sendInitRequest builds the XML and
 * posts it through CmsClient. On a 200 reply it passes the parsed document to CmsDataModel, which
 * supplies the result and applies the init data. Failures map to fixed codes instead of
 * exceptions. A listener can detach and later reattach, and attaching after completion delivers
 * the result at once.
 */
package com.ixsarix.uniphone.provisioning.cms;

import android.content.Context;
import android.os.AsyncTask;

import com.ixsarix.uniphone.UniPhoneLog;

import app.permission.PermissionHelper;
import app.provisioning.ProvisioningSettings;
import app.tasks.ActivationTask;
import app.tasks.TaskListener;

import java.io.BufferedInputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import okhttp3.ResponseBody;
import okhttp3.Response;

public class InitTask extends AsyncTask<Void, Void, Integer> implements ActivationTask<Integer, String> {
	private WeakReference<TaskListener<Integer, String>> listener = null;
	private final String username;
	/**
	 * Holds 97 until doInBackground starts, then 0 until the request finishes.
	 */
	private Integer result = 97;

	public InitTask(TaskListener<Integer, String> taskListener, String username) {
		listener = new WeakReference<>(taskListener);
		this.username = username;
	}

	private int sendInitRequest() {
		int result;

		try {
			// Without a Context no request is sent and the result is 0.
			Context context = listener.get().getContext();
			if (context == null) {
				return 0;
			}

			String postXml;

			postXml = "<?xml version=\"1.0\"?>\n";
			postXml += "<initRequest>\n";
			// Spaces in the app name and device model become hyphens before they go into the XML.
			postXml += "<appName>" + PermissionHelper.getAppName(context).replaceAll(" ", "-") + "</appName>\n";
			postXml += "<appVersionName>" + PermissionHelper.getAppVersionName() + "</appVersionName>\n";
			postXml += "<appVersionCode>" + PermissionHelper.getAppVersionCode() + "</appVersionCode>\n";
			postXml += "<appId>" + context.getApplicationContext().getPackageName() + "</appId>\n";
			postXml += "<osName>Android</osName>\n";
			postXml += "<osVersion>" + PermissionHelper.getOsVersion() + "</osVersion>\n";
			postXml += "<deviceVendor>" + PermissionHelper.getDeviceManufacturer() + "</deviceVendor>\n";
			postXml += "<deviceModel>" + PermissionHelper.getDeviceModel().replaceAll(" ", "-") + "</deviceModel>\n";

			postXml += "</initRequest>\n";

			URL cmsUrl = new URL(ProvisioningSettings.getCmsUrl() + "init");

			UniPhoneLog.d(InitTask.class.getSimpleName(), "URL: " + cmsUrl);
			UniPhoneLog.d(InitTask.class.getSimpleName(), "XML: " + postXml);
			final CmsClient cmsClient = new CmsClient(context);
			final Response response = cmsClient.sendSignedPost(cmsUrl, postXml);
			if (response != null) {
				int statusCode = response.code();

				if (statusCode == 200) {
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
						CmsDataModel.applyInitResponse(xmlDoc);
					} else {
						result = 0;
					}
				} else {
					UniPhoneLog.e(InitTask.class.getSimpleName(), "Http Response: " + statusCode);
					// A non-200 status is reported offset by 99000, so 404 becomes 99404.
					result = 99000 + statusCode;
				}
			} else {
				// 98 means no response came back; below, 95 marks a socket timeout and 97 any
				// other exception.
				result = 98;
			}
		} catch (SocketTimeoutException e) {
			UniPhoneLog.e(InitTask.class.getSimpleName(), e.getMessage());
			result = 95;
		} catch (Exception e) {
			UniPhoneLog.e(InitTask.class.getSimpleName(), e.getMessage());
			result = 97;
		}

		return result;
	}

	@Override
	public void detach() {
		listener.clear();
	}

	@Override
	public void attach(TaskListener<Integer, String> taskListener) {
		listener = new WeakReference<>(taskListener);
		// A finished task has already run onPostExecute, so the new listener is notified here
		// instead.
		if (getStatus() == Status.FINISHED) {
			taskListener.onTaskComplete(this);
		}
	}

	@Override
	protected Integer doInBackground(Void... voids) {
		result = 0;

		try {
			result = sendInitRequest();
		} catch (SecurityException e) {
			UniPhoneLog.e(InitTask.class.getSimpleName(), e.getMessage());
			result = 97;
		}
		return result;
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
	protected void onPostExecute(Integer o) {
		TaskListener<Integer, String> taskListener = listener.get();
		// After detach no listener remains, so the completion is dropped until one attaches again.
		if (taskListener == null)
			return;
		taskListener.onTaskComplete(this);
	}
}
