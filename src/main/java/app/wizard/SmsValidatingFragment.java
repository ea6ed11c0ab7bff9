package app.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.provisioning.ProvisioningSettings;
import app.provisioning.ProvisioningStep;
import app.provisioning.WizardHost;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity;

/**
 * Wizard page shown while the SMS code is being validated.
 */
public class SmsValidatingFragment extends Fragment implements ProvisioningStep {

    /**
     * Continue stays hidden the whole time this page is shown; submit is empty, so the page only
     * moves on when the host changes it.
     */
    @Override
    public void onStart() {
        super.onStart();

        WizardHost activity = (WizardHost) getActivity();
        if (null != activity) {
            activity.setContinueButtonVisible(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(LayoutIds.fragment_sms_validating, container, false);
    }

    @Override
    public Object getTaskHandle() {
        return null;
    }

    @Override
    public void submit() {
    }

    @Override
    public void goBack() {
        ProvisioningActivity activity = (ProvisioningActivity) getActivity();
        if (null != activity) {
            // Goes back to SIM selection (page 7) when a SIM is required, otherwise to number
            // entry (page 1).
            activity.showWizardPage(ProvisioningSettings.isRequireSimLock() ? 7 : 1);
        }
    }
}
