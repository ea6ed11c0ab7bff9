/*
 * Builds intents for composing email and for opening the call log or SMS screens. The call-log and
 * SMS builders read the running UniPhoneService instance. When it exists and their condition
 * holds, they target one of the app's own activities, with the service's package name as the
 * action. Otherwise they fall back to the system call-log view or to a bare intent.
 */
package com.ixsarix.uniphone;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;

import app.notify.DismissCallLogActivity;
import app.settings.SettingsStore;

public class UniPhoneIntents {

    public static Intent createEmailIntent() {
        // An empty mailto address and an empty recipient array open a composer with no recipient
        // filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
        return intent;
    }

    public static Intent createDismissCallLogIntent() {
        Intent intent = new Intent();
        Service intService = UniPhoneService.getInstance();
        if (intService != null && FeatureManager.isUnrestrictedDevice(intService)) {
            intent.setClass(intService.getApplicationContext(), DismissCallLogActivity.class);
            intent.putExtra("DismissCallLog", 1);
            intent.setAction(UniPhoneService.class.getPackage().getName());
        }
        else {
            intent.setAction("android.intent.action.VIEW");
    		intent.setType("vnd.android.cursor.dir/calls");
    	}
    	return intent;
    }
    
    public static Intent createCallLogIntent() {
    	Intent intent = new Intent();
    	Service intService = UniPhoneService.getInstance();
    	// The app's own call-log tab is used only when notifications are off, and the tablet flag
    	// picks the tablet or phone main activity.
    	if (intService != null && !SettingsStore.getInstance().shouldShowNotification(intService)) {
    		intent.setClass(intService.getApplicationContext(),
    				intService.getResources().getBoolean(BoolResourceIds.IsTablet) ? UniphoneMainTabletActivity.class : UniphoneMainSmartPhoneActivity.class);
    		intent.putExtra("StartTab", ViewIds.Tab_CallLog);
    		intent.setAction(UniPhoneService.class.getPackage().getName());
    	}
    	else {
    		intent.setAction("android.intent.action.VIEW");
    		intent.setType("vnd.android.cursor.dir/calls");
    	}
    	return intent;
    }
    
	public static Intent createSmsIntent() {
		Intent intent = new Intent();
		Service intService = UniPhoneService.getInstance();
		// Without a service or a connection, the intent carries no component and no action.
		if (intService != null && SettingsStore.getInstance().isConnected()) {
			intent.setClass(intService.getApplicationContext(),
					intService.getResources().getBoolean(BoolResourceIds.IsTablet) ? UniphoneMainTabletActivity.class : UniphoneMainSmartPhoneActivity.class);
			intent.putExtra("StartTab", ViewIds.Tab_SMS);
			intent.setAction(UniPhoneService.class.getPackage().getName());
		}
		return intent;
	}
	
}
