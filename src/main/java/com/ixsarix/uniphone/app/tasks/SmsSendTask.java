package com.ixsarix.uniphone.app.tasks;

import android.os.AsyncTask;

import app.provisioning.ProvisioningSettings;
import com.ixsarix.uniphone.UniPhoneService;

/**
 * Runs after each SMS or call event and stamps the time of that event kind ("sms" or "call") as
 * its last report in the provisioning settings.
 */
public class SmsSendTask extends AsyncTask<Void, Void, Void> {

	private final UniPhoneService service;
	private final int slot;
	private final String kind;

	public SmsSendTask(UniPhoneService service, int slot, String kind) {
		this.service = service;
		this.slot = slot;
		this.kind = kind;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Milliseconds since the epoch, stored as a decimal string.
		String now = String.valueOf(System.currentTimeMillis());
		// The kind is matched exactly and case-sensitively. Any other value, including null,
		// stores nothing.
		if ("sms".equals(kind)) {
			ProvisioningSettings.setSmsLastReport(now);
		} else if ("call".equals(kind)) {
			ProvisioningSettings.setCallLastReport(now);
		}
		return null;
	}
}
