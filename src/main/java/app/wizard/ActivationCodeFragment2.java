/*
 * Handles the activation-code step of the provisioning wizard. onCreateView fills the code field
 * from ProvisioningSettings. The code is stored back to the settings and the wizard moves to page
 * 5 from three places: the continue button, the keyboard send action, or automatically when the
 * stored code differs from the static savedCode. savedCode is shared by every instance of the
 * class and records the last code already handed on. onSaveInstanceState refreshes it from the
 * field.
 */
package app.wizard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity;
import app.provisioning.ProvisioningSettings;
import app.provisioning.ProvisioningStep;
import app.provisioning.WizardHost;

public class ActivationCodeFragment2 extends Fragment implements ProvisioningStep {

	/**
	 * Minimum accepted length, read once from the settings when the fragment is constructed; the
	 * send action rejects shorter input.
	 */
	private final int codeLength = ProvisioningSettings.getAccessCodeMinLength();
	private TextView codeField;
	/**
	 * Static, so it outlives fragment instances; submit and onSaveInstanceState set it, and
	 * onCreateView compares the stored settings code against it.
	 */
	private static String savedCode;
	@Override
	@Nullable
	public Object getTaskHandle() {
		return null;
	}

	@Override
	public void submit() {
		ProvisioningActivity activity = ((ProvisioningActivity) getActivity());
		// Without an activity or an internet connection, submit neither stores the code nor moves
		// the wizard.
		if (activity != null && activity.hasInternetConnection()) {
			activity.dismissSnackbar();
			// Updated before showWizardPage so that recreating this view with the same stored code does
			// not submit it a second time.
			savedCode = codeField.getText().toString();
			ProvisioningSettings.setActivationCode(savedCode);
			activity.showWizardPage(5);
		}
	}

	@Override
	public void goBack() {
		ProvisioningActivity activity = ((ProvisioningActivity) getActivity());
		// Back goes to wizard page 15 whatever the delivery method.
		if (activity != null)
			activity.showWizardPage(15);
	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ProvisioningActivity activity = ((ProvisioningActivity) getActivity());
		if (activity != null) {
			// The keyboard is raised only for delivery method 1 and only after the activity
			// reports the snackbar dismissed; otherwise the field waits for a tap.
			if (activity.isSnackbarDismissed() && ProvisioningSettings.getCodeDeliveryMethod() == 1) {
				codeField.requestFocus();
				InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null)
					inputMethodManager.showSoftInput(codeField, InputMethodManager.SHOW_IMPLICIT);
			}
			codeField.setOnFocusChangeListener(activity);
			activity.setContinueButtonVisible(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.fragment_email_msisdn_activation_code, container, false);
		final TextView description = view.findViewById(ViewIds.accountDetails_text);
		// Delivery method 0 replaces the layout's description with the SMS-code description; any
		// other method keeps the layout text.
		if (description != null && ProvisioningSettings.getCodeDeliveryMethod() == 0)
			description.setText(StringResourceIds.wizard_smscode_step_description);
		final View button = view.findViewById(ViewIds.wizard_continue_button);
		if (button != null)
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submit();
				}
			});

		codeField = view.findViewById(ViewIds.activationCode);
		codeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					// Example: with a minimum length of 6, a 5-character entry sets the
					// invalid-code error and stays on the page, while 6 or more hides the keyboard
					// and calls submit.
					if (codeField.length() >= codeLength) {
						final Activity activity = getActivity();
						if (activity != null) {
							final InputMethodManager view = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
							if (view != null)
								view.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
						submit();
					}
					else
						codeField.setError(getString(StringResourceIds.help_invalid_code));
					// The send action is consumed even when rejected; any other action returns
					// false and is left to the editor.
					return true;
				}
				return false;
			}
		});
		String code = ProvisioningSettings.getActivationCode();
		// An empty stored code leaves the field blank and submits nothing.
		if (code.length() > 0) {
			// Example: a stored code "123456" with savedCode null fills the field and submits at
			// once; if savedCode is already "123456", the field is only filled.
			codeField.setText(code);
			if (!code.equals(savedCode)) // if the code changed, submit it.
				submit();
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (codeField != null) {
			// Keeps the typed text so the next onCreateView finds it equal to savedCode and
			// restores it without submitting.
			savedCode = codeField.getText().toString();
			ProvisioningSettings.setActivationCode(savedCode);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Hides the shared continue button, since this page advances through its own button, the
		// keyboard or the stored-code path.
		WizardHost wizardHost = (WizardHost) getActivity();
		if (wizardHost != null)
			wizardHost.setContinueButtonVisible(false);
	}
}
