/*
 * Asks for either an email address or a phone number and stores the accepted value as the
 * provisioning account before moving to wizard page 16. Input arrives through the page's continue
 * button or the keyboard's next and send actions. Each path ends in submitEmailOrMsisdn, which
 * first tries the text as an email and otherwise as digits with an optional plus. The static
 * savedEmail carries the typed text across fragment instances: onCreateView restores it, and each
 * submit attempt and onSaveInstanceState refresh it.
 */
package app.wizard;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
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
import com.ixsarix.uniphone.wrappers.PhoneNumber;
import org.apache.commons.validator.routines.EmailValidator;
import app.provisioning.ProvisioningSettings;
import app.provisioning.ProvisioningStep;
import app.provisioning.WizardHost;

public class EmailMsisdnFragment extends Fragment implements ProvisioningStep {

	private TextView emailField;
	/**
	 * Default minimum, replaced by the settings value in onCreateView when the field exists; a
	 * converted number must be longer than this.
	 */
	private int minLength = 5;
	/**
	 * Static and shared by instances; it starts empty, so the first view shows a blank field.
	 */
	private static String savedEmail = "";
	@Override
	@Nullable
	public Object getTaskHandle() {
		return null;
	}

	@Override
	public void submit() {
		submitEmailOrMsisdn(emailField);
	}

	@Override
	public void goBack() {
		ProvisioningActivity activity = ((ProvisioningActivity) getActivity());
		if (activity != null)
			activity.showWizardPage(ProvisioningSettings.isStartStepHidden() || !ProvisioningSettings.isStartStepEnabled() ? 9 : 0);
	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ProvisioningActivity activity = ((ProvisioningActivity) getActivity());
		if (activity != null) {
			activity.setContinueButtonVisible(false);
			emailField.setOnFocusChangeListener(activity);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(LayoutIds.fragment_email_msisdn_activation, container, false);
		View button = view.findViewById(ViewIds.wizard_continue_button);
		if (button != null)
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submit();
				}
			});

		emailField = view.findViewById(ViewIds.wizardEmail);
		if (emailField != null) {
			emailField.setText(savedEmail);
			minLength = ProvisioningSettings.getUserNameMinLength();
			int maxLenght = ProvisioningSettings.getUserNameMaxLength();
			// A maximum of 0, or one below the minimum, is treated as unset and replaced by 321;
			// e.g. min 5 and max 3 give a 321-character limit.
			if (maxLenght < minLength || maxLenght == 0)
				maxLenght = 321;
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(maxLenght);
			emailField.setFilters(filterArray);
			emailField.setImeOptions(EditorInfo.IME_ACTION_SEND);
			emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The editor action is consumed only when the entry is accepted; a rejected
					// entry returns false after the error is set.
					return (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND) && submitEmailOrMsisdn(v);
				}
			});
		}

		TextView textview = view.findViewById(ViewIds.lost_email_text);
		if (textview != null) {
			textview.setMovementMethod(LinkMovementMethod.getInstance());
			// Transparent highlight, so tapping the link leaves no coloured background.
			textview.setHighlightColor(0x0);
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (emailField != null) {
			savedEmail = emailField.getText().toString();
			outState.putString("Email", savedEmail);
			// The account is stored here as typed, without phone-number conversion.
			ProvisioningSettings.setProvisioningAccount(savedEmail);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		WizardHost wizardHost = (WizardHost) getActivity();
		if (wizardHost != null)
			wizardHost.setContinueButtonVisible(false);
	}

	// returns true if the input was accepted as an email or msisdn
	private boolean submitEmailOrMsisdn(TextView textView) {
		ProvisioningActivity activity = ((ProvisioningActivity) getActivity());
		// Without an activity or a connection, nothing is validated and false is returned.
		if (activity != null && activity.hasInternetConnection()) {
			savedEmail = textView.getText().toString();
			if (EmailValidator.getInstance(true, true).isValid(savedEmail)) {
				ProvisioningSettings.setProvisioningAccount(savedEmail);
				activity.showWizardPage(16);
				return true;
			}
			else if (!savedEmail.matches("^[+0-9]+$")) {
				emailField.setError(getString(StringResourceIds.help_invalid_email_msisdn));
				return false;
			}
			// Only text made of digits and '+' reaches the conversion, and the converted value,
			// not the typed one, becomes the account.
			String msisdn = PhoneNumber.NumberToMsisdn(textView.getContext(), savedEmail);
			// Example: with minLength 5, a 5-character converted number is rejected and a
			// 6-character one is accepted.
			if (msisdn.length() > minLength) {
				ProvisioningSettings.setProvisioningAccount(msisdn);
				activity.showWizardPage(16);
				return true;
			}
			else
				emailField.setError(getString(StringResourceIds.help_invalid_email_msisdn));
		}
		return false;
	}
}
