/*
 * Wizard step with no user input that runs an ActivateEmailTask for the stored account and chooses
 * the next page from its integer result. onActivityCreated attaches to a task from the host's
 * retained state, or creates and executes a new one. getTaskHandle detaches the task so the host
 * can keep it across recreation. A result of 1 leads to page 5 or 11, depending on whether an
 * activation code is stored; every other non-null result goes back and shows an indefinite message
 * chosen by code.
 */
package app.wizard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.provisioning.cms.ActivateEmailTask;
import com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity;

import app.permission.PermissionHelper;
import app.provisioning.ProvisioningSettings;
import app.provisioning.ProvisioningStep;
import app.provisioning.WizardHost;
import app.tasks.ActivationTask;
import app.tasks.TaskListener;

public class SmsSendingFragment extends Fragment implements ProvisioningStep, TaskListener<Integer, String> {

    /**
     * Stays null until onActivityCreated restores or creates the task, so getTaskHandle may return
     * null.
     */
    private ActivateEmailTask provisionTask = null;

    @Override
    public void onStart() {
        super.onStart();
        WizardHost wizardHost = (WizardHost) getActivity();
        if (wizardHost!=null) {
            // Continue stays hidden because this step advances only from the task result.
            wizardHost.setContinueButtonVisible(false);
        }
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void onTaskComplete(ActivationTask<Integer, String> task) {
        ProvisioningActivity provisioningActivity = (ProvisioningActivity) getActivity();
        // Results that arrive with no host are dropped without a page change or message.
        if (provisioningActivity == null) {
            return;
        }

        Integer responseCode = task.getResult();
        // A null result ends the call silently.
        if (responseCode == null) {
            return;
        }

        // Success : Return
        if (responseCode == 1) {
            // For example, an empty stored code gives page 11, and any non-empty code gives page
            // 5.
            int nextPage = ProvisioningSettings.getActivationCode().length() > 0
                    ? 5
                    : 11;
            provisioningActivity.showWizardPage(nextPage);
            return;
        }


        // Supported failure responses

        String errorMessage;
        // Failure codes map to the same messages as in SmsRetrieverFragment. The default puts the
        // raw code into the invalid-response text, and every branch first calls goBack.
        switch (responseCode) {
            case 11:
            case 12:
            case 13:
            case 96:
                goBack();
                errorMessage = getString(StringResourceIds.wizard_provision_response_invalid_sim);
                break;

            case 7:
                goBack();
                errorMessage = getString(StringResourceIds.wizard_provision_response_blocked_number);
                break;

            case 3:
                goBack();
                String homeCountry = PermissionHelper.getHomeCountry(provisioningActivity);
                errorMessage = getString(StringResourceIds.wizard_provision_response_foregin_number,
                        homeCountry);
                break;

            default:
                goBack();
                errorMessage = String.format(getString(StringResourceIds.wizard_smscode_invalid_server_response), responseCode);
        }

        // LENGTH_INDEFINITE keeps the message on screen until it is dismissed.
        provisioningActivity.showMessage(errorMessage, BaseTransientBottomBar.LENGTH_INDEFINITE);

    }

    @Override
    public Object getTaskHandle() {
        if (provisionTask != null) {
            // Detaching stops reports to this fragment while the host holds the task for the next
            // instance.
            provisionTask.detach();
        }
        return provisionTask;   // to save the Api task
    }

    /**
     * Empty because this step advances only through onTaskComplete.
     */
    @Override
    public void submit() {
    }

    @Override
    public View getTaskProgressView() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_sms_activating, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ProvisioningActivity provisioningActivity = (ProvisioningActivity) getActivity();
        if (provisioningActivity == null) {
            return;
        }

        // A retained task is attached, not executed again, so recreation sends no second request;
        // without one, a new task starts for the stored account.
        provisionTask = (ActivateEmailTask) provisioningActivity.getRetainedState();
        if (provisionTask == null) {
            String email = ProvisioningSettings.getProvisioningAccount();
            provisionTask = new ActivateEmailTask(this, email);
            provisionTask.execute();

        } else {
            provisionTask.attach(this);
        }
    }

    @Override
    public void goBack() {
        ProvisioningActivity provisioningActivity = (ProvisioningActivity) getActivity();
        if (provisioningActivity == null) {
            return;
        }

        // Page 12 is chosen only when one-step activation is off and SMS activation is on,
        // otherwise page 9; ActivationCodeFragment.goBack makes the same choice.
        int nextPage = !ProvisioningSettings.isOneStepActivation() && ProvisioningSettings.isSmsActivationEnabled() ?
                12 : 9;
        provisioningActivity.showWizardPage(nextPage);
    }


}
