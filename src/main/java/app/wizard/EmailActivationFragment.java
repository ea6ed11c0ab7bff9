/*
 * Wizard step that collects an email address and, in the one-step layouts, an activation code,
 * then validates them and picks the next page. onCreateView chooses one of four layouts from the
 * app-store and one-step settings, restores the last typed values from static fields, and wires
 * text watchers to updateSubmitState and keyboard actions that move focus or call submit. submit
 * stores the account and goes to page 5 for a long enough code in the one-step flow, or to page 10
 * when no code is checked; otherwise it shows a helper message. The static lastEmail and lastCode
 * outlive each fragment instance.
 */
package app.wizard;

import android.app.Activity;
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
 * Fragment to get the user's email and activation code
 */
public class EmailActivationFragment extends Fragment implements ProvisioningStep {

    private TextView emailInput;
    private TextView codeInput;
    private TextView helperText;
    private boolean isAlternateFlow;       // Either Sign-in using email+code, or sing-in with email
    private int minEmailLength = 5;      // E-mail length limit
    /**
     * Default minimum, used until onCreateView replaces it with the configured value.
     */
    private int minCodeLength = 6;

    /**
     * Set from the app-store wizard setting. In this mode the host's continue button stays hidden
     * and submission goes through the layout's own button.
     */
    private boolean isSignupMode;

    // Save typed email during rotation, pause/resume

    private static String lastEmail = "";
    private static String lastCode = "";

    /**
     * Show/Hide Continue button
     */
    private void updateSubmitState() {
        WizardHost wizardHost = (WizardHost)getActivity();
        if (wizardHost == null) {
            return;
        }

        // Enable/Disable Register button
        EmailValidator emailValidator = EmailValidator.getInstance(true,
                true);
        // Submission needs a valid address of at least minEmailLength characters and, when the
        // layout has a code field, a code of at least minCodeLength. For example, with a code
        // minimum of 6, a valid address plus "12345" keeps the button hidden.
        boolean isOkToSubmit = emailValidator.isValid(emailInput.getText().toString()) &&
                emailInput.length() >= minEmailLength &&
                (codeInput == null || codeInput.length() >= minCodeLength);

        // The helper is only hidden here; showing it again after input becomes invalid is left to
        // submit and the editor actions.
        if (isOkToSubmit) {
            helperText.setVisibility(View.INVISIBLE);
        }

        // No continue button in signup mode
        wizardHost.setContinueButtonVisible(isOkToSubmit && !isSignupMode);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Running the check on start lets restored text set the continue button at once.
        updateSubmitState();
    }

    @Override
    public Object getTaskHandle() {
        return null;            // No async operations here
    }

    @Override
    public void submit() {
        ProvisioningActivity activity = (ProvisioningActivity)getActivity();
        // With no host or no connection, nothing is saved and the page stays.
        if (activity == null || !activity.hasInternetConnection()) {
            return;
        }

        activity.dismissSnackbar();
        // lastEmail is updated before validation, so even an invalid address is restored in the
        // next view.
        lastEmail = emailInput.getText().toString();

        EmailValidator emailValidator = EmailValidator.getInstance(true,
                true);
        if (emailValidator.isValid(lastEmail)) {  // Valid form

            // The account is stored as soon as the email is valid, even if the code check below
            // then fails.
            ProvisioningSettings.setProvisioningAccount(lastEmail);

            // The code is checked only when a code field exists and the one-step setting is on; in
            // every other case a valid email alone leads to page 10.
            if (codeInput != null && isAlternateFlow) {
                lastCode = codeInput.getText().toString();
                if (lastCode.length() >= minCodeLength) {
                    ProvisioningSettings.setActivationCode(lastCode);
                    activity.showWizardPage(5);   // Valid code
                    return;
                }
                // After a short code, control falls through to show the helper below.
                helperText.setText(StringResourceIds.help_invalid_code);  // Invalid code
            } else {

                activity.showWizardPage(10);
                return;
            }
        } else {
            helperText.setText(StringResourceIds.help_invalid_email); // Invalid email

        }

        // Reached only for an invalid email or a short code, because every valid path returns
        // earlier.
        helperText.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both settings are read each time the view is built. One-step mode picks between the
        // signup and plain email-and-code layouts; otherwise the second variants of those two are
        // used.
        isSignupMode = ProvisioningSettings.isWizardAppStore();
        isAlternateFlow = ProvisioningSettings.isOneStepActivation();
        final View view = inflater.inflate(isAlternateFlow ?
                        isSignupMode ?
                                LayoutIds.fragment_email_activation_signup :
                                LayoutIds.fragment_email_activation :
                        isSignupMode ?
                                LayoutIds.fragment_email_activation_signup2  :
                                LayoutIds.fragment_email_activation2,
                container, false);

        helperText = view.findViewById(ViewIds.wizardEmailHelper);
        // A null codeInput means the layout has no code field. updateSubmitState and the email
        // editor action then treat the form as having no code step.
        codeInput = view.findViewById(ViewIds.wizardCode);
        emailInput = view.findViewById(ViewIds.wizardEmail);
        // Replaces the default of 6 with the configured minimum.
        minCodeLength = ProvisioningSettings.getAccessCodeMinLength();

        int maxLength;

        if (emailInput != null) {
            emailInput.setText(lastEmail);
            minEmailLength = ProvisioningSettings.getUserNameMinLength();
            maxLength = ProvisioningSettings.getUserNameMaxLength();
            // A maximum of zero, or one below the minimum, is treated as unset and replaced by
            // 321. For example, a minimum of 5 and a maximum of 3 give a 321-character limit.
            if (maxLength < minEmailLength || maxLength == 0) {
                maxLength = 321;
            }

            emailInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

            // Reflect changes in the "Signup" button state

            // Submit on keyboard "Send"/"Next" press
            emailInput.setImeOptions(isAlternateFlow ? 5 : 4);

            emailInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Skips the update while the fragment has no host.
                    if (getActivity()!=null) {
                        updateSubmitState();
                    }
                }
            });

            emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView emailText, int actionId, KeyEvent event) {
                    switch (actionId) {
                        case 5:         // "Next". Move to actionCode edit
                        case EditorInfo.IME_ACTION_SEND:

                            String email = emailText.getText().toString();

                            EmailValidator emailValidator = EmailValidator.getInstance(true,
                                    true);

                            // Here the address must be strictly longer than minEmailLength, so an
                            // address of exactly the minimum length shows the helper. A valid
                            // address moves focus to the code field if there is one, and otherwise
                            // submits.
                            if (emailValidator.isValid(email) && email.length()>minEmailLength) {
                                if (codeInput != null) {
                                    codeInput.requestFocus();
                                } else {
                                    submit();
                                }
                            } else {
                                helperText.setText(StringResourceIds.help_invalid_email);
                                helperText.setVisibility(View.VISIBLE);
                            }
                            // Next and Send are both consumed; other actions return false for
                            // default handling.
                            return true;
                    }
                    return false;
                }
            });
        }



        if (codeInput != null) {
            // The code is restored before the watcher is added, so the restore itself does not
            // call updateSubmitState; the email field above follows the same order.
            codeInput.setText(lastCode);
            codeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (getActivity() != null) {
                        updateSubmitState();
                    }
                }
            });

            // Submit form from the keyboard button
            codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_SEND:

                            // Same length rule as updateSubmitState. Shorter codes show the
                            // invalid-code helper and are not submitted.
                            if (v.length() >= minCodeLength) {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    if (imm != null) {
                                        // The keyboard is hidden before leaving the page.
                                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    }
                                }
                                submit();
                            } else {
                                helperText.setText(StringResourceIds.help_invalid_code);
                                helperText.setVisibility(View.VISIBLE);
                            }
                            return true;
                    }
                    return false;
                }
            });

        }

        // Toggle SMS activation text
        TextView activationTextView = view.findViewById(ViewIds.lost_activation_text);
        if (activationTextView!=null) {
            // The link to page 12 is shown only when SMS activation is enabled; otherwise the text
            // is removed from the layout.
            if (ProvisioningSettings.isSmsActivationEnabled()) {
                activationTextView.setVisibility(View.VISIBLE);
                activationTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProvisioningActivity activity = (ProvisioningActivity)getActivity();
                        if (activity != null) {
                            activity.showWizardPage(12);
                        }
                    }
                });
                activationTextView.setHighlightColor(0);        // Disable blue background on link clicks
                // LinkMovementMethod makes link spans in the text clickable.
                activationTextView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                activationTextView.setVisibility(View.GONE);
            }
        }

        View signupBtn = view.findViewById(ViewIds.registerActivateBtn);
        // The button is optional in the layout; a click runs the same submit path as the keyboard
        // Send action.
        if (signupBtn!=null) {
            signupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
        }

        View shopBtn = view.findViewById(ViewIds.shopBtn);
        // The optional shop button leads to page 13.
        if (shopBtn!=null) {
            shopBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProvisioningActivity activity = (ProvisioningActivity)getActivity();
                    if (activity != null) {
                        activity.showWizardPage(13);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ProvisioningActivity provisioningActivity = (ProvisioningActivity)getActivity();
        if (provisioningActivity != null) {
            // The code field exists only in the alternate-flow layouts.
            emailInput.setOnFocusChangeListener(provisioningActivity);
            if (codeInput != null) codeInput.setOnFocusChangeListener(provisioningActivity);

            // Only after the host reports its snackbar dismissed does the email field take focus
            // and the keyboard open.
            if (provisioningActivity.isSnackbarDismissed()) { // Move focus to the email edit
                emailInput.requestFocus();
                InputMethodManager imm = (InputMethodManager)(provisioningActivity.getSystemService(Activity.INPUT_METHOD_SERVICE));
                if (imm != null) {
                    // SHOW_IMPLICIT makes this an implicit request, not an explicit user request.
                    imm.showSoftInput(emailInput, InputMethodManager.SHOW_IMPLICIT);
                }

                // onStart runs after this and recomputes the button from the field contents
                // through updateSubmitState.
                provisioningActivity.setContinueButtonVisible(!ProvisioningSettings.isWizardAppStore());
            }
        }
    }

    /**
     * Implements saving the typed text during rotation
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onCreateView restores from the static fields. The "Email" and "Code" bundle entries are
        // written, but this class never reads them back.
        if (emailInput != null) {
            lastEmail = emailInput.getText().toString();
            outState.putString("Email", lastEmail);
        }
        if (codeInput != null) {
            lastCode = codeInput.getText().toString();
            outState.putString("Code", lastCode);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void goBack() {
        ProvisioningActivity activity = (ProvisioningActivity) getActivity();
        if (activity == null) {
            return;
        }
        // Back always returns to page 0, whichever flow is active.
        activity.showWizardPage(0);
    }

}
