/*
 * Wizard step where the user types an activation code; the continue button appears once the code
 * has six or more characters. The keyboard's send action submits the code, or shows the help text
 * if the code is too short. On first creation the field is filled from ProvisioningSettings, and
 * the code is submitted automatically unless the static savedCode already holds that same code.
 * submit stores the code and opens page 5, but only when the host reports an internet connection.
 * goBack returns to page 0 or page 1, depending on whether SIM lock is required.
 */
package app.wizard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity;
import app.provisioning.ProvisioningSettings;
import app.provisioning.ProvisioningStep;
import app.provisioning.WizardHost;

/**
 * Fragment for activation code to activate device
 */
public class ActivationCodeFragment3 extends Fragment implements ProvisioningStep {
	/** for keep saved activation code */
	private static String savedCode;

	/**
	 * Both views are looked up in onCreateView, so the listeners and helpers below assume
	 * onCreateView has already run.
	 */
	private TextView codeField;
	private TextView helpText;

	/**
	 * Change state of continue button:
	 * it is enabled once the activation code has at least 6 characters,
	 * the help text is enabled while the code is shorter
	 */
	private void updateButtonState() {
		// The cast requires the host activity to implement WizardHost. Example: with 5 characters
		// the help text is enabled and continue is hidden; at 6 characters the help text is
		// disabled and continue is shown.
		WizardHost wizardActivity = (WizardHost) getActivity();
		if (wizardActivity != null) {
			boolean enable = codeField.length() >= 6;
			helpText.setEnabled(!enable);
			wizardActivity.setContinueButtonVisible(enable);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutIds.fragment_sms_activation_code, container, false);

		helpText = (TextView) v.findViewById(ViewIds.wizardActivationCodeHelper);
		codeField = (TextView) v.findViewById(ViewIds.activationCode);

		InputFilter[] FilterArray = new InputFilter[1];
		// The maximum length comes from the user-name limit in ProvisioningSettings, and the
		// filter cuts off any longer input.
		FilterArray[0] = new InputFilter.LengthFilter(ProvisioningSettings.getUserNameMaxLength());
		codeField.setFilters(FilterArray);

		codeField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit re-evaluates the threshold, including the setText calls made while
				// the view is created.
				updateButtonState();
			}
		});
		codeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the send action is consumed, by returning true; returning false for other
				// actions leaves them to the default editor handling.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					// This is the same six-character rule used by updateButtonState, so the
					// keyboard and the continue button agree.
					if (codeField.length() >= 6) {
						Activity activity = getActivity();
						if (activity != null) {
							// hide soft keyboard on send button
							InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm != null) {
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							}
						}
						// If the activity is already gone, submit returns early on its own null
						// check.
						submit();

					} else {
						helpText.setVisibility(View.VISIBLE);
					}
					return true;
				}
				return false;
			}
		});

		// On re-creation the typed text is restored from the bundle, and nothing is
		// auto-submitted, so restoring state does not navigate again.
		if (savedInstanceState != null) {
			if (codeField != null) {
				String last = savedInstanceState.getString("ActivationCode");
				codeField.setText(last);
			}
		} else {
			String code = ProvisioningSettings.getActivationCode();
			if (code.length() > 0) {
				// prefill the known code and submit it unless it was already submitted
				codeField.setText(code);
				// savedCode is static, so it outlives this fragment instance; it stops the same
				// stored code from being submitted each time the view is created.
				if ( !code.equals(savedCode)) {
					submit();
				}
			}
		}
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		WizardHost wizardActivity = (WizardHost) getActivity();
		if (wizardActivity != null) {
			// Continue starts hidden on each start and is shown again only by a later text change.
			wizardActivity.setContinueButtonVisible(false);
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (codeField != null) {
			// The key must match the one read back in onCreateView.
			outState.putString("ActivationCode", codeField.getText().toString());
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public Object getTaskHandle() {
		// This step runs no background task, so there is nothing for the host to retain.
		return null;
	}

	@Override
	public void submit() {
		final ProvisioningActivity wizardActivity = (ProvisioningActivity) getActivity();
		// With no connection, submit does nothing here and shows no message.
		if (wizardActivity == null || !wizardActivity.hasInternetConnection()) { return; }

		wizardActivity.dismissSnackbar();

		final String code = codeField.getText().toString();
		// The code is recorded before navigating, so a later onCreateView that finds the same
		// stored code will not submit it again.
		savedCode = code;
		ProvisioningSettings.setActivationCode(code);
		wizardActivity.showWizardPage(5);
	}

	@Override
	public void goBack() {
		ProvisioningActivity wizardActivity = (ProvisioningActivity) getActivity();
		if (wizardActivity != null) {
			// Page 0 when SIM lock is required, otherwise page 1; the SMS fragments use the same
			// rule.
			int page = ProvisioningSettings.isRequireSimLock() ? 0 : 1;
			wizardActivity.showWizardPage(page);
		}
	}
}
