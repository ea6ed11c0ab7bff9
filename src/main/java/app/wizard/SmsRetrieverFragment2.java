/*
 * Wizard step for SMS activation. It starts the Play services SMS Retriever and, once that
 * succeeds, starts an ActivateAccountTask for the provisioning account or reattaches to a task
 * retained by the host. onTaskComplete maps the task's integer result either to a next page or to
 * a message followed by goBack. getTaskHandle detaches the task and hands it to the host, and
 * onActivityCreated takes it back from getRetainedState.
 */
package app.wizard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.provisioning.cms.ActivateAccountTask;
import com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity;
import app.permission.PermissionHelper;
import app.provisioning.ProvisioningSettings;
import app.provisioning.ProvisioningStep;
import app.provisioning.WizardHost;
import app.tasks.ActivationTask;
import app.tasks.TaskListener;

/**
 * Fragment for SMS retrieving activation only.
 */
public class SmsRetrieverFragment2 extends Fragment implements ProvisioningStep, TaskListener<Integer, String> {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutIds.fragment_sms_activating, container, false);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		WizardHost wizardActivity = (WizardHost) getActivity();
		if (wizardActivity != null) {
			wizardActivity.setContinueButtonVisible(false);
		}
	}

	/**
	 * This holds the task taken back from the host's retained state, or null until a new task is
	 * started.
	 */
	private ActivateAccountTask smsClient = null;

	@Override
	@SuppressLint("SwitchIntDef")
	public void onTaskComplete(ActivationTask<Integer, String> task) {
		ProvisioningActivity wizardActivity = (ProvisioningActivity) getActivity();
		if (wizardActivity == null) { return; }

		// A null result is ignored, and the page stays as it is.
		final Integer result = task.getResult();
		if (result == null) {
			return;
		}
		// 1 is the success code; every other code goes back and shows a message.
		switch (result) {
			case 1:
				final int page;
				// With an activation code already known go straight on, otherwise pick the next page by activation mode.
				if ( ProvisioningSettings.getActivationCode().length() > 0) {
					page = 5;
				} else {
					if (ProvisioningSettings.isRequireSimLock()) {
						page = 8;
					} else {
						wizardActivity.showWizardPage(3);
						return;
					}
				}

				wizardActivity.showWizardPage(page);
				break;

			case 12:
				goBack();
				// Every failure branch calls goBack before showing its message; the second
				// argument is passed to the host unchanged.
				wizardActivity.showMessage(getString(StringResourceIds.wizard_provisioning_failed_wrong_device), 0);
				break;
			// Codes 13 and 96 share the no-valid-SIM message.
			case 13:
			case 96:
				goBack();
				wizardActivity.showMessage(getString( StringResourceIds.wizard_no_valid_sim_instruction ), -2);
				break;
			case 3:
				goBack();
				// The home country from PermissionHelper is formatted into the message.
				wizardActivity.showMessage(getString(StringResourceIds.wizard_provision_response_foregin_number, PermissionHelper.getHomeCountry(wizardActivity)), -2);
				break;
			case 7:
				goBack();
				wizardActivity.showMessage(getString(StringResourceIds.wizard_provision_response_blocked_number), -2);
				break;
			case 11:
				goBack();
				wizardActivity.showMessage(getString( StringResourceIds.wizard_provision_response_invalid_sim ), -2);
				break;
			default:
				goBack();
				// Example: an unlisted result of 42 is formatted into the invalid-response
				// message.
				wizardActivity.showMessage( String.format(getString(StringResourceIds.wizard_smscode_invalid_server_response), result), -2);
				break;
		}
	}

	@Override
	public View getTaskProgressView() {
		return null;
	}

	@Override
	public Object getTaskHandle() {
		// The task is detached before it is returned, so it stops reporting to this fragment while
		// the host keeps it.
		if (smsClient != null) {
			// detach is called before the task is handed back to the host as retained state.
			smsClient.detach();
		}
		return smsClient;
	}

	/**
	 * Nothing to submit manually; navigation happens only in onTaskComplete.
	 */
	@Override
	public void submit() {
	}

	@Override
	public void goBack() {
		ProvisioningActivity wizardActivity = (ProvisioningActivity) getActivity();
		if (wizardActivity != null) {
			// The same page rule as the other SMS steps: page 0 when SIM lock is required,
			// otherwise page 1.
			int page = ProvisioningSettings.isRequireSimLock() ? 0 : 1;
			wizardActivity.showWizardPage(page);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);

		final ProvisioningActivity wizardActivity = (ProvisioningActivity) getActivity();
		if(wizardActivity == null) {
			return;
		}

		try {
			// If the retained object is not an ActivateAccountTask, the cast fails and the catch
			// below shows the setup error.
			smsClient = (ActivateAccountTask) wizardActivity.getRetainedState();
			SmsRetrieverClient smsRetrieverClient = SmsRetriever.getClient(wizardActivity);

			final SmsRetrieverFragment2 listener = this;
			// The retriever is started again on every activity creation, even when a retained task
			// is reused.
			Task<Void> task = smsRetrieverClient.startSmsRetriever();
			// Listen for success/failure of the start Task.
			task.addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void unused) {
					// A new activation task is created only when none was retained; otherwise the
					// existing one is reattached to this fragment.
					if(smsClient == null) {
						// start the activation task
						String phone = ProvisioningSettings.getProvisioningAccount();
						smsClient = new ActivateAccountTask(listener, phone);
						smsClient.execute();
					}else {
						smsClient.attach(listener);
					}
				}
			});

			// If the retriever cannot start, an error message is shown and the wizard goes back,
			// and no activation task is started.
			task.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					// Failed to start the SMS retriever
					String message = wizardActivity.getString(StringResourceIds.wizard_provision_response_auth_setup_error);
					wizardActivity.showMessage(message, -2);
					goBack();
				}
			});
		} catch (Exception e) {
			// The same recovery as the failure listener, for exceptions thrown while setting up.
			wizardActivity.showMessage(getString(StringResourceIds.wizard_provision_response_auth_setup_error), -2);
			goBack();
		}
	}


}
