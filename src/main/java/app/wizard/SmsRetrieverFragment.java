/*
 * Wizard step that starts the Play services SMS Retriever and, once it is listening, runs an
 * ActivateUserTask for the stored account. It then chooses the next page from the task's integer
 * result. A task found in the host's retained state is reattached, not restarted, and
 * getTaskHandle detaches it so the host can keep it across recreation. A result of 1 goes on to
 * page 5 or 17, depending on whether an activation code is stored. Other results, a retriever that
 * fails to start, or any exception during setup all go back to page 15 and show an indefinite
 * message.
 */
package app.wizard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.provisioning.cms.ActivateUserTask;
import com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity;

import app.permission.PermissionHelper;
import app.provisioning.ProvisioningSettings;
import app.provisioning.ProvisioningStep;
import app.provisioning.WizardHost;
import app.tasks.ActivationTask;
import app.tasks.TaskListener;

public class SmsRetrieverFragment extends Fragment implements ProvisioningStep, TaskListener<Integer, String> {

    /**
     * Stays null until onActivityCreated restores or creates the task, so getTaskHandle may return
     * null.
     */
    private ActivateUserTask provisionTask = null;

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
        // Results that arrive with no host are dropped, so there is no page change and no message.
        if (provisioningActivity == null) {
            return;
        }

        Integer responseCode = task.getResult();
        // A null result is ignored without navigating or showing a message.
        if (responseCode == null) {
            return;
        }

        // Success : Return
        if (responseCode == 1) {
            // For example, a stored code "123456" leads to page 5, and an empty code leads to page
            // 17.
            int nextPage = ProvisioningSettings.getActivationCode().length() > 0
                    ? 5
                    : 17;
            provisioningActivity.showWizardPage(nextPage);
            return;
        }


        // Supported failure responses

        String errorMessage;
        // Every non-success branch first goes back and then builds its message. The default branch
        // formats the raw code into the invalid-response text.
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
                // The foreign-number message is filled with the home country from
                // PermissionHelper.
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
            // After detaching, the task no longer reports to this fragment; a new instance
            // reattaches it in onActivityCreated.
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
        // No progress view is offered for the task.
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

        try {
            // A retained object of another type fails this cast, and the catch below handles that
            // like any other setup failure.
            provisionTask = (ActivateUserTask) provisioningActivity.getRetainedState();

            // Get an instance of SmsRetrieverClient, used to start listening for a matching
            // SMS message.
            SmsRetrieverFragment fragment = this;
            // The request starts only after the retriever has started; if it fails to start, no
            // request is sent and the setup error is shown before going back.
            SmsRetriever.getClient(provisioningActivity).startSmsRetriever()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                            // A retained task is attached, not executed again, so a rebuilt step
                            // does not send a second request.
                            if (provisionTask == null) {
                                String username = ProvisioningSettings.getProvisioningAccount();
                                provisionTask = new ActivateUserTask(fragment, username);
                                provisionTask.execute();

                            } else {
                                provisionTask.attach(fragment);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            ProvisioningActivity activity = (ProvisioningActivity) getActivity();
                            // The failure can arrive after the fragment has left its host; then
                            // nothing is shown.
                            if (activity == null) {
                                return;
                            }
                            activity.showMessage(activity.getString(StringResourceIds.wizard_provision_response_auth_setup_error), BaseTransientBottomBar.LENGTH_INDEFINITE);
                            goBack();
                        }
                    });

        } catch (Exception e) {
            // Exceptions thrown synchronously while reading the retained state or starting the
            // retriever end here, with the same message and back navigation.
            provisioningActivity.showMessage(getString(StringResourceIds.wizard_provision_response_auth_setup_error), BaseTransientBottomBar.LENGTH_INDEFINITE);
            goBack();
        }
    }

    @Override
    public void goBack() {
        ProvisioningActivity provisioningActivity = (ProvisioningActivity) getActivity();
        if (provisioningActivity == null) {
            return;
        }
        // Back always goes to page 15.
        int activePage = 15;
        provisioningActivity.showWizardPage(activePage);
    }


}
