/*
 * Runs the email sign-up activation as a background ActivateEmailTask for the provisioning account
 * held in ProvisioningSettings, and reports the outcome on this page. onActivityCreated either
 * starts a new task or reattaches the one the activity returns from getRetainedState. The task
 * reports back through onTaskComplete, and getTaskHandle detaches the task and returns it as this
 * page's handle. The page has no submit action of its own and keeps the wizard's continue button
 * hidden.
 */
package app.wizard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.provisioning.cms.ActivateEmailTask;
import com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity;
import app.tasks.ActivationTask;
import app.tasks.TaskListener;
import app.provisioning.ProvisioningSettings;
import app.provisioning.ProvisioningStep;
import app.provisioning.WizardHost;

public class BackgroundTaskFragment extends Fragment implements ProvisioningStep, TaskListener<Integer, String> {
    /**
     * Set in onCreateView; onTaskComplete updates it only when the layout provided it.
     */
    private TextView descriptionText = null;
    private ActivateEmailTask signupTask = null;

    @Override
    @SuppressLint("SwitchIntDef")
    public void onTaskComplete(ActivationTask<Integer, String> task) {
        final ProvisioningActivity activity = ((ProvisioningActivity) getActivity());
        if (activity != null) {
            Integer handleOk = task.getResult();
            // A null result is ignored, leaving the validation text on screen.
            if (handleOk == null)
                return;
            // Result 1 shows the sign-up-done text and result 2 changes nothing. Any other value
            // goes back to page 13 and shows the invalid-server-response message with the number
            // formatted in; for example, result 4 is shown inside that message as 4.
            switch (handleOk) {
                case 1:
                    if (descriptionText != null)
                        descriptionText.setText(StringResourceIds.wizard_email_sign_up_done);
                    break;
                case 2:
                    break;
                default:
                    goBack();
                    activity.showMessage(String.format(getString(StringResourceIds.wizard_smscode_invalid_server_response), handleOk), -2);
                    break;
            }
        }
    }

    @Override
    @Nullable
    public Object getTaskHandle() {
        // The task is detached before being returned; null is returned when no task has been
        // created.
        if (signupTask != null)
            signupTask.detach();
        return signupTask;
    }

    @Override
    public void submit() {
    }

    @Override
    public void goBack() {
        final ProvisioningActivity activity = ((ProvisioningActivity) getActivity());
        if (activity != null)
            activity.showWizardPage(13);
    }

    @Nullable
    @Override
    public View getTaskProgressView() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_background_task, container, false);
        descriptionText = view.findViewById(ViewIds.taskDescriptionText);
        if (descriptionText != null) {
            // The validation text stays until onTaskComplete replaces it on result 1.
            descriptionText.setText(StringResourceIds.wizard_email_sign_up_validation);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ProvisioningActivity activity = (ProvisioningActivity) getActivity();
        if (activity == null)
            return;
        // A retained task is reattached, so the address is not sent a second time.
        signupTask = (ActivateEmailTask) activity.getRetainedState();
        // With no retained task, a new one is created for the stored provisioning account and
        // started right away.
        if (signupTask == null) {
            signupTask = new ActivateEmailTask(this, ProvisioningSettings.getProvisioningAccount());
            signupTask.execute();
        } else {
            signupTask.attach(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        WizardHost wizardHost = (WizardHost) getActivity();
        // The continue button stays hidden while the task runs.
        if (wizardHost != null)
            wizardHost.setContinueButtonVisible(false);
    }
}
