/*
 * Wizard step that collects an email address, stores it as the provisioning account and opens page
 * 10. A text watcher re-checks the format and the minimum length after each edit and shows or
 * hides the continue button. The keyboard's send or next action submits valid input, or shows an
 * invalid-email hint. The last entry is kept in a static field and is also written to
 * ProvisioningSettings when state is saved, so a new instance of the fragment starts with it
 * prefilled.
 */
package app.wizard;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity;
import app.provisioning.ProvisioningSettings;
import app.provisioning.ProvisioningStep;
import app.provisioning.WizardHost;
import org.apache.commons.validator.routines.EmailValidator;

/**
 * A layer between continue button and body fragment. Gets from input field email, stores email into ProvisioningSettings and
 * moves on to the next wizard page.
 */
public class EmailEntryFragment extends Fragment implements ProvisioningStep {
	/** Field for store previously saved email into it */
	private static String savedEmail = "";

	private TextView emailField;
	private TextView helpText;
	/**
	 * The default of 5 is replaced in onCreateView by the configured user-name minimum, but only
	 * when the email field exists.
	 */
	private int minLength = 5;

	/**
	 * Validation of email and length of input field, this method handle visibility of Help text and Continue button visibility.
	 */
	private void refreshValidity() {
		WizardHost wizardActivity = (WizardHost) getActivity();

		if (wizardActivity != null) {
			boolean ok = EmailValidator.getInstance(true, true).isValid(emailField.getText().toString()) && emailField.length() >= minLength;
			// The hint is only hidden here; it is shown by submit and by the editor action when
			// input fails.
			if (ok && helpText != null) {
				helpText.setVisibility(View.GONE);
			}
			wizardActivity.setContinueButtonVisible(ok);
		}
	}

	@Override
	public Object getTaskHandle() {
		return null;
	}

	@Override
	public void submit() {
		final ProvisioningActivity wizardActivity = (ProvisioningActivity) getActivity();
		// With no connection, nothing is stored and no hint is shown.
		if (wizardActivity == null || !wizardActivity.hasInternetConnection()) { return; }

		// savedEmail is updated before validation, so even invalid input is what the next view
		// creation prefills.
		savedEmail = emailField.getText().toString();
		if (EmailValidator.getInstance(true, true).isValid(savedEmail)) {
			ProvisioningSettings.setProvisioningAccount(savedEmail);
			// submit re-checks only the format; the minimum length is enforced by the callers that
			// lead here.
			wizardActivity.showWizardPage(10);
		} else {
			helpText.setText(StringResourceIds.help_invalid_email);
			helpText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void goBack() {
		ProvisioningActivity wizardActivity = (ProvisioningActivity) getActivity();
		if (wizardActivity != null) {
			// Page 0 only when SMS activation is off and email activation is on; in every other
			// combination, page 9.
			int page = ProvisioningSettings.isSmsActivationEnabled() == false && ProvisioningSettings.isEmailActivationEnabled() == true ? 0 : 9;
			wizardActivity.showWizardPage(page);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);

		// listen keyboard on / off event
		ProvisioningActivity wizardActivity = (ProvisioningActivity) getActivity();
		if (wizardActivity == null) { return; }

		// Passing the host as the listener requires ProvisioningActivity to implement
		// View.OnFocusChangeListener.
		emailField.setOnFocusChangeListener(wizardActivity);  //add focus change listener to email field

		// The keyboard is requested only once the host reports its snackbar as dismissed.
		if (wizardActivity.isSnackbarDismissed()) {
			// focus the email field and show the keyboard
			emailField.requestFocus();
			InputMethodManager imm = (InputMethodManager) wizardActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(emailField, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View v = inflater.inflate(LayoutIds.fragment_email_reactivation, container, false);

		helpText = (TextView) v.findViewById(ViewIds.wizardActivationCodeHelper);
		emailField = (TextView) v.findViewById(ViewIds.wizardEmail);

		{
			if (emailField != null) {
				// savedEmail starts as an empty string, so the first instance opens with an empty
				// field. This setText runs before the watcher is added, so it does not refresh
				// validity; onStart does that instead.
				emailField.setText(savedEmail);
				minLength = ProvisioningSettings.getUserNameMinLength();
				int maxLength = ProvisioningSettings.getUserNameMaxLength();
				// Example: a minimum of 6 with a maximum of 4 gives 321, and a maximum of 0 also
				// gives 321; otherwise the configured maximum is used.
				if (maxLength < minLength || maxLength == 0) {
					// fall back to a fixed maximum when the configured value is zero or smaller than the minimum
					maxLength = 321;
				}

				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(maxLength);
				emailField.setFilters(FilterArray);

				// The keyboard shows a send key, but the listener below also accepts next.
				emailField.setImeOptions(EditorInfo.IME_ACTION_SEND);

				emailField.addTextChangedListener(new TextWatcher() {
					@Override
					public  void beforeTextChanged(CharSequence s, int start,
												   int count, int after) {
					}
					@Override
					public  void onTextChanged(CharSequence s, int start,
											   int before, int count) {
					}
					@Override
					public  void afterTextChanged(Editable s) {
						// Edits that arrive while the fragment is detached are ignored.
						if (getActivity() != null) {
							refreshValidity();
						}
					}
				});

				emailField
						.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView v, int actionId,
														  KeyEvent event) {
								if (actionId == EditorInfo.IME_ACTION_NEXT
										|| actionId == EditorInfo.IME_ACTION_SEND) {
									String input = v.getText().toString();
									boolean validEmail = EmailValidator.getInstance(true, true).isValid(input);
									// These are the same two conditions as refreshValidity, so the
									// keyboard submits exactly when continue would be shown.
									if (validEmail && input.length() >= minLength) {
										submit();
									} else {
										helpText.setText(StringResourceIds.help_invalid_email);
										helpText.setVisibility(View.VISIBLE);
									}
									return true;
								} else {
									return false;
								}
							}
						});
			}
		}

		TextView lostEmailText = (TextView) v.findViewById(ViewIds.lost_email_text);

		if (lostEmailText != null) {

			// LinkMovementMethod makes the links in the text clickable, and the transparent
			// highlight keeps a tap from tinting the text.
			lostEmailText.setMovementMethod(LinkMovementMethod.getInstance());
			lostEmailText.setHighlightColor(Color.TRANSPARENT);

		}

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (emailField != null) {
			// The current text, valid or not, becomes both the static prefill and the provisioning
			// account.
			savedEmail = emailField.getText().toString();
			outState.putString("Email", savedEmail);
			ProvisioningSettings.setProvisioningAccount(savedEmail);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Recomputing on start makes the continue button match the prefilled text.
		refreshValidity();
	}
}
