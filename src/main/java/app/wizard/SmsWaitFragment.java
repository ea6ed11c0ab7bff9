/*
 * Wizard page that waits for the activation SMS; it has no submit action and keeps the continue
 * button hidden. Each start schedules a single 60-second timeout on a Handler, and each stop
 * cancels it. If the timeout fires while attached, the page goes back to page 0 or page 1 and the
 * host shows the no-SMS message.
 */
package app.wizard;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity;
import app.provisioning.ProvisioningSettings;
import app.provisioning.ProvisioningStep;
import app.provisioning.WizardHost;

/**
 * Fragment waiting for the activation SMS; goes back after a timeout.
 */
public class SmsWaitFragment extends Fragment implements ProvisioningStep {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutIds.fragment_simlock_sms_code, container, false);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		WizardHost wizardActivity = (WizardHost) getActivity();
		if (wizardActivity != null) {
			wizardActivity.setContinueButtonVisible(false);
		}
		// The timeout is posted on every start and removed again when the fragment stops, so
		// only one timeout is queued at a time.
		handler.removeCallbacks(timeoutTask);
		// 60000 ms is 60 seconds, counted from the latest start.
		handler.postDelayed(timeoutTask, 60000);
	}

	@Override
	public void onStop() {
		// Cancelling on stop keeps the timeout from firing while the page is not visible.
		handler.removeCallbacks(timeoutTask);
		super.onStop();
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
		ProvisioningActivity wizardActivity = (ProvisioningActivity) getActivity();
		if (wizardActivity != null) {
			int page = ProvisioningSettings.isRequireSimLock() ? 0 : 1;
			wizardActivity.showWizardPage(page);
		}
	}

	/**
	 * A Handler created without arguments uses the Looper of the thread that constructs the
	 * fragment.
	 */
	private final Handler handler = new Handler();
	private final Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			// A timeout that fires after the fragment has detached does nothing.
			WizardHost wizardActivity = (WizardHost) getActivity();
			if(wizardActivity!=null){
				goBack();
				wizardActivity.showMessageResource(StringResourceIds.wizard_provision_response_no_sms, -2);
			}
		}
	};

}
