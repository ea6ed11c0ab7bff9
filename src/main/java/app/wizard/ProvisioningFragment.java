/*
 * Runs account registration as a RegisterAccountTask and turns its numeric result into the next
 * wizard step. onActivityCreated starts a new task or reattaches the one retained by the activity,
 * and getTaskHandle detaches the task and returns it. onTaskComplete goes to page 6 on success;
 * otherwise it calls goBack and shows a message. goBack chooses the previous page from the
 * back-to-start setting and the user-name type.
 */
package app.wizard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity;
import com.ixsarix.uniphone.provisioning.cms.RegisterAccountTask;
import app.permission.PermissionHelper;
import app.tasks.ActivationTask;
import app.tasks.TaskListener;
import app.provisioning.ProvisioningSettings;
import app.provisioning.ProvisioningStep;
import app.provisioning.WizardHost;

public class ProvisioningFragment extends Fragment implements ProvisioningStep, TaskListener<Integer, String> {

    private RegisterAccountTask provisioningTask = null;

    @Override
    @SuppressLint("SwitchIntDef")
    public void onTaskComplete(final ActivationTask<Integer, String> task) {
        final ProvisioningActivity activity = ((ProvisioningActivity) getActivity());
        if (activity != null) {
            Integer handleOk = provisioningTask.getResult();
			// A null result is treated as 0.
			if (handleOk == null)
				handleOk = 0;
            String text;
            switch (handleOk) {
	 			case 0:
	 				// 0 counts as success only when the settings say an empty result is one;
	 				// otherwise it fails like an unknown code, e.g. showing the
	 				// invalid-server-response text with 0.
	 				if (ProvisioningSettings.isEmptyResultSuccess()) {
	 					activity.showWizardPage(6);
						return;
					}
					goBack();
					text = String.format(getString(StringResourceIds.wizard_smscode_invalid_server_response), handleOk);
					break;
				case 1:
					activity.showWizardPage(6);
					return;
				// Codes 7 and 5 show their own messages and return before the shared showMessage
				// call below.
				case 7:
					goBack();
					activity.showMessage(getString(StringResourceIds.wizard_provision_response_blocked_sms), 0);
					return;
				case 5:
					goBack();
					activity.showMessage(getString(StringResourceIds.wizard_provision_response_invalid_sms), 0);
					return;
				// 12 and 13 share the wrong-device message.
				case 13:
				case 12:
					goBack();
					text = getString(StringResourceIds.wizard_provisioning_failed_wrong_device);
					break;
				case 3:
					goBack();
					// The home country from PermissionHelper is formatted into the foreign-number
					// message.
					text = getString(StringResourceIds.wizard_provision_response_foregin_number, PermissionHelper.getHomeCountry(activity));
					break;
				default:
					goBack();
					text = String.format(getString(StringResourceIds.wizard_smscode_invalid_server_response), handleOk);
					break;
			}
            // Reached only by the failing cases that set text and break, and each of them has
            // already called goBack.
            activity.showMessage(text, -2);
        }
    }

    @Override
    @Nullable
    public Object getTaskHandle() {
        if (provisioningTask != null)
            provisioningTask.detach();
        return provisioningTask;

    }

    @Override
    public void submit() {
    }

	@Override
	public void goBack() {
		final ProvisioningActivity activity = ((ProvisioningActivity) getActivity());
		if (activity != null) {
			int fragmentId;
			// Back-to-start overrides the user-name type and returns to page 0.
			if (ProvisioningSettings.isBackToStart())
				fragmentId = 0;
			else {
				// the previous step depends on the authentication mode
				switch (ProvisioningSettings.getUserNameType()) {
					case 0:
						fragmentId = 0;
						break;
					case 1:
						fragmentId = 1;
						break;
					case 2:
						// Type 2 goes to page 9 when the start step is hidden or disabled,
						// otherwise to page 11.
						fragmentId = ProvisioningSettings.isStartStepHidden() || !ProvisioningSettings.isStartStepEnabled() ? 9 : 11;
						break;
					case 3:
						fragmentId = 17;
						break;
					// An unknown user-name type leaves the current page in place.
					default:
						return;
				}
			}
			activity.showWizardPage(fragmentId);
		}
	}

	@Nullable
	@Override
	public View getTaskProgressView() {
		return null;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final ProvisioningActivity activity = ((ProvisioningActivity) getActivity());
		if (activity != null) {
			// A retained task is reattached instead of starting a second registration.
			provisioningTask = (RegisterAccountTask) activity.getRetainedState();
			if (provisioningTask == null) {
				// With no retained task, registration starts as soon as the activity exists.
				provisioningTask = new RegisterAccountTask(this);
				provisioningTask.execute();
			} else
				provisioningTask.attach(this);
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_provisioning, container, false);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        WizardHost wizardHost = (WizardHost) getActivity();
        // The continue button stays hidden; only the task result moves the wizard on.
        if (wizardHost != null)
            wizardHost.setContinueButtonVisible(false);
     }
}
