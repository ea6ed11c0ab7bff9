/*
 * Collects an email address for sign-up, optionally with a second confirmation field, and moves to
 * wizard page 14 once the address is valid. isValidEmail is the shared rule: the validator accepts
 * the address, it is at least minLength long, and it matches the confirmation field when the
 * layout has one. A text watcher on both fields calls updateSignupState, which hides the error
 * line and shows the wizard's continue button only while that rule holds. When the rule fails,
 * submit and the keyboard actions show the error line instead. The two static strings keep the
 * typed values across fragment instances.
 */
package app.wizard;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity;
import org.apache.commons.validator.routines.EmailValidator;
import app.provisioning.ProvisioningSettings;
import app.provisioning.ProvisioningStep;
import app.provisioning.WizardHost;

public class EmailSignupFragment extends Fragment implements ProvisioningStep {

	private TextView emailField = null;
	private TextView emailConfirmField = null;
	private TextView errorText = null;
	private static String savedEmail = "";
	private static String savedEmailConfirm = "";
	/**
	 * Replaced by the settings value in onCreateView when the email field exists.
	 */
	private int minLength = 5;
	@Override
	@Nullable
	public Object getTaskHandle() {
		return null;
	}

	@Override
	public void submit() {
		ProvisioningActivity activity = ((ProvisioningActivity) getActivity());
		// Without an activity or a connection, submit does nothing, not even show the error.
		if (activity != null && activity.hasInternetConnection()) {
			activity.dismissSnackbar();
			savedEmail = emailField.getText().toString();
			if (isValidEmail(savedEmail)) {
				ProvisioningSettings.setProvisioningAccount(savedEmail);
				activity.showWizardPage(14);
			}
			else  {
				errorText.setText(StringResourceIds.help_invalid_email);
				errorText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void goBack() {
		ProvisioningActivity activity = ((ProvisioningActivity) getActivity());
		if (activity != null)
			activity.showWizardPage(9);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ProvisioningActivity activity = ((ProvisioningActivity) getActivity());
		if (activity != null) {
			emailField.setOnFocusChangeListener(activity);
			if (emailConfirmField != null)
				emailConfirmField.setOnFocusChangeListener(activity);
			// Sets the continue button from the confirmation setting, but onStart runs afterwards
			// and resets it from isValidEmail.
			activity.setContinueButtonVisible(!ProvisioningSettings.isEmailConfirmationRequired());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.fragment_email_signup, container, false);
		errorText = view.findViewById(ViewIds.wizardEmailHelper);
		emailConfirmField = view.findViewById(ViewIds.wizardEmailValidation);
		emailField = view.findViewById(ViewIds.wizardEmail);
		if (emailField != null) {
			emailField.setText(savedEmail);
			String emailConfirm = savedEmailConfirm;
			minLength = ProvisioningSettings.getUserNameMinLength();
			int maxLength = ProvisioningSettings.getUserNameMaxLength();
			// 0, or a maximum below the minimum, falls back to a 321-character limit.
			if (maxLength < minLength || maxLength == 0)
				maxLength = 321;

			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(maxLength);
			 final TextWatcher afterTextChangeListener = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Revalidates only while the fragment is attached to an activity.
					if (getActivity() != null)
						updateSignupState(); // re-validate the email and its confirmation
				}
			};

			final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if ((actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND)) {
						String email = v.getText().toString();
						// The length test here is strict, so with minLength 5 an address must have
						// at least 6 characters to pass this check.
						if (EmailValidator.getInstance(true, true).isValid(email) && email.length() > minLength) {
							// NEXT moves focus to the confirmation field when there is one. SEND,
							// or NEXT without a confirmation field, calls submit, which also
							// requires the two fields to match.
							if (actionId == EditorInfo.IME_ACTION_NEXT && emailConfirmField != null)
								emailConfirmField.requestFocus();
							else
								submit();
						}
						else {
							errorText.setText(StringResourceIds.help_invalid_email);
							errorText.setVisibility(View.VISIBLE);
						}
						// Next and send are consumed whether the address is accepted or not; other
						// actions return false.
						return true;
					}
					return false;
				}
			};

			// The length filter goes only on the email field; the watcher and the editor listener
			// are shared by both fields.
			emailField.setFilters(filterArray);
			emailField.addTextChangedListener(afterTextChangeListener);
			emailField.setOnEditorActionListener(onEditorActionListener);
			if (emailConfirmField != null)  {
				emailConfirmField.setText(emailConfirm);
				emailConfirmField.addTextChangedListener(afterTextChangeListener);
				emailConfirmField.setOnEditorActionListener(onEditorActionListener);
			}
		}

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (emailField != null) {
			savedEmail = emailField.getText().toString();
			// Stored under "Email" and "Email2"; onCreateView restores from the static copies
			// instead.
			outState.putString("Email", savedEmail);
		}
		if (emailConfirmField != null) {
			savedEmailConfirm = emailConfirmField.getText().toString();
			outState.putString("Email2", savedEmailConfirm);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Validation runs on every start so that the continue button matches the restored text.
		updateSignupState();	}

	private boolean isValidEmail(String email) {
		// The confirmation must equal the email exactly, with no trimming or case folding.
		return  EmailValidator.getInstance(true, true).isValid(email) && email.length() >= minLength && (emailConfirmField == null || emailConfirmField.getText().toString().equals(email));
	}

	private void updateSignupState() {
		final WizardHost wizardHost = (WizardHost) getActivity();
		if (wizardHost != null) {
			final boolean isValidEmail = isValidEmail(emailField.getText().toString());
			// Each recheck hides the error line, so it shows again only after a failed submit or
			// editor action.
			errorText.setVisibility(View.INVISIBLE);
			wizardHost.setContinueButtonVisible(isValidEmail);
		}
	}
}
