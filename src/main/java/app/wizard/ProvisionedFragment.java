/*
 * Shows the final wizard page and ends provisioning when the user presses continue or back, or
 * automatically 20 seconds after the page starts. finishWizard runs at most once per fragment and
 * starts a chain of permission requests through PermissionHelper, whose callbacks return to
 * onPermissionRequest and onPermissionResult. The chain begins with request code 1006 and moves on
 * to 1001 only when shouldShowNotification holds and isConnected is false. It ends in
 * launchMainActivity, which starts either UniPhoneService or the tablet or phone main activity and
 * then finishes the wizard with RESULT_OK.
 */
package app.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.BoolResourceIds;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniphoneMainSmartPhoneActivity;
import com.ixsarix.uniphone.UniphoneMainTabletActivity;
import com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity;
import app.permission.PermissionHelper;
import app.permission.ProgressAwarePage;

import app.settings.SettingsStore;
import app.settings.SimController;
import app.platform.DeviceChecks;
import app.provisioning.ProvisioningStep;
import app.provisioning.WizardHost;

public class ProvisionedFragment extends Fragment implements ProvisioningStep, ProgressAwarePage {

	/**
	 * Guards finishWizard, so the timer, continue and back together start the permission chain a
	 * single time.
	 */
	private boolean finishing = false;

	private final Handler handler = new Handler();
	/**
	 * Posted in onStart with a 20000 ms delay; it calls submit, so it ends the wizard just as the
	 * continue button does.
	 */
	private final Runnable autoFinishTask = new Runnable() {
		@Override
		public void run() {
			submit();
		}
	};

	private void finishWizard() {
		if (finishing) return;
		finishing = true;

		final ProvisioningActivity activity = ((ProvisioningActivity) getActivity());
		if (activity != null) {
			// The rest of the flow continues in onPermissionRequest or onPermissionResult with request
			// code 1006.
			PermissionHelper.handlePermissionRequest(activity, 1006, true);
		}
	}
	@Override
	@Nullable
	public Object getTaskHandle() {
		return null;
	}

	@Override
	public void submit() {
		finishWizard();
	}

	@Override
	public void goBack() {
		finishWizard();
	}

	@Override
	public void onPermissionRequest(int requestCode)
	{
		ProvisioningActivity activity = ((ProvisioningActivity) getActivity());
		if(activity!=null)
		{
			switch(requestCode)
			{
				case 1006:
					final SimController settings = SettingsStore.getInstance();
					// Code 1006 moves on to request 1001 only when notifications should show and
					// the controller is not connected; otherwise it breaks out to
					// launchMainActivity.
					if (!settings.shouldShowNotification(activity) || settings.isConnected())
						break;
					PermissionHelper.handlePermissionRequest(activity, 1001, true);
					return;

				case 1001:
					break;

				// Any other request code is ignored and starts nothing.
				default:
					return ;
			}
			launchMainActivity(activity);
		}
	}

	@Override
	public void onPermissionResult(int requestCode, boolean handleOk) {
		ProvisioningActivity activity = ((ProvisioningActivity) getActivity());
		if(activity!=null)
		{
			switch(requestCode)
			{
				case 1006:
					final SimController settings = SettingsStore.getInstance();
					// Same rule as in onPermissionRequest: 1006 either chains to 1001 or launches
					// the main flow.
					if (!settings.shouldShowNotification(activity)|| settings.isConnected())
						break;
					else
					{
						PermissionHelper.handlePermissionRequest(activity,1001, true);
						return;
					}

		   		case 1001:
					// A denied 1001 opens the main activity directly and finishes the wizard with
					// RESULT_OK.
					if (!handleOk) {
						final Intent intent = new Intent(activity, activity.getResources().getBoolean(BoolResourceIds.IsTablet) ? UniphoneMainTabletActivity.class : UniphoneMainSmartPhoneActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						activity.startActivity(intent);
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
						return;
					}
					// A granted 1001 is requested again; launchMainActivity runs only from
					// onPermissionRequest.
					PermissionHelper.handlePermissionRequest(activity, 1001, true);
					return;
		 		
		 		default:
		 			// Any other request code is ignored.
		 			return ;

			}
			launchMainActivity(activity);
		}
	}

	private void launchMainActivity(final ProvisioningActivity activity) {
		final SimController settings = SettingsStore.getInstance();
		// Starts the service instead of the main UI only when it is not connected and has no
		// home tab, notifications apply, and the device is not limited or the API level is above
		// 23.
		if (!settings.isConnected() && !settings.hasHomeTab() && settings.shouldShowNotification(activity) && (!DeviceChecks.isLimitedDevice() || Build.VERSION.SDK_INT > Build.VERSION_CODES.M))
		{
			// From API 26 the service is started as a foreground service; earlier releases use
			// startService.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				activity.startForegroundService(new Intent(activity, UniPhoneService.class));
			}
			else {
				activity.startService(new Intent(activity, UniPhoneService.class));
			}
		}
		else {

			final Intent intent = new Intent(activity, activity.getResources().getBoolean(BoolResourceIds.IsTablet) ? UniphoneMainTabletActivity.class : UniphoneMainSmartPhoneActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
		}
		// Both branches end the wizard with RESULT_OK.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View view = inflater.inflate(LayoutIds.fragment_provisioned, container, false);

		 final TextView message = (TextView)view.findViewById(ViewIds.done_text);
		 final SimController settings = SettingsStore.getInstance();
		 Context context = getContext();
		 int id;
		 // Picks one of six done messages. Notification mode is checked first, then an
		 // unrestricted device, and otherwise application mode, each with a connected (sms) or
		 // unconnected variant. A null context skips the unrestricted check. Example:
		 // notifications off, an unrestricted device and a connected controller give the wifi-only
		 // sms text.
		 if (settings.shouldShowNotification(context)) {
		 	if (settings.isConnected())
				id = StringResourceIds.wizard_account_done_message_nativemode_sms_device;
		 	else
		 		id = StringResourceIds.wizard_account_done_message_nativemode_device;
		 }
		 else if (context != null && FeatureManager.isUnrestrictedDevice(context))
		 	if (settings.isConnected())
		 		id = StringResourceIds.wizard_account_done_message_wifionlymode_sms_device;
			else
				id = StringResourceIds.wizard_account_done_message_wifionlymode_device;
		 else
			 if (settings.isConnected())
				 id = StringResourceIds.wizard_account_done_message_applicationmode_sms_device;
			 else
			 	 id = StringResourceIds.wizard_account_done_message_applicationmode_device;
		 message.setText(id);
		 return view;
	 }

	 @Override
	 public void onStart() {
		 super.onStart();
		 WizardHost wizardHost = (WizardHost) getActivity();
		 if (wizardHost != null) {
		 	// The continue button shows a done icon on this last page.
		 	wizardHost.setContinueButtonIcon(DrawableRes.ic_done_sec_24dp);
			wizardHost.setContinueButtonVisible(true);
		 }
		// The 20-second auto-finish is posted each time the page starts.
		handler.postDelayed(autoFinishTask, 20000);
	 }

}
