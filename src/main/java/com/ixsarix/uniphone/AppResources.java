/*
 * Returns app and vendor name strings from the UniPhoneService resources, which are captured once
 * when the class loads.
 */
package com.ixsarix.uniphone;

import android.app.Service;
import android.content.res.Resources;

public class AppResources {

	private static final Resources resources;

	static {
		// If no service instance exists when the class loads, resources stays null and every
		// getter returns an empty string.
		final Service service = UniPhoneService.getInstance();
		if (service != null) {
			resources = service.getResources();
		} else {
			resources = null;
		}
	}

	public static String getAppFullName() {
		// Removes every exclamation mark from the full name.
		return resources != null ? resources.getString(StringResourceIds.app_fullname).replaceAll("!","") : "";
	}

	public static String getAppName() {
		return resources != null ? resources.getString(StringResourceIds.app_name) : "";
	}

	static String getVendorName() {
		return resources != null ? resources.getString(StringResourceIds.vendor_name) : "";
	}
}
