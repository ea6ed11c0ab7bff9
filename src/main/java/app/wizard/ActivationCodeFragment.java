/*
 * Wizard step where the user types an activation code, which can be sent once it reaches the
 * configured minimum length. Typing refreshes the host's continue button. The keyboard Send action
 * or submit stores the code in ProvisioningSettings and shows page 5, and goBack picks page 12 or
 * 9 from the activation settings. A static lastSavedCode, shared by every instance, separates a
 * code typed here from one already in settings, and the latter is submitted as soon as the view is
 * built.
 */
package app.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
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

public class ActivationCodeFragment extends Fragment implements ProvisioningStep {

    private TextView codeInput;
    private TextView codeHelper;
    /**
     * Read once when the fragment is constructed, so a later change to the setting only affects
     * new instances.
     */
    private final int codeLength = ProvisioningSettings.getAccessCodeMinLength();

    // Save typed code during rotation

    private static String lastSavedCode;

    @Override
    public void onStart() {
        super.onStart();

        // Hide continue button

        WizardHost wizardHost = (WizardHost)getActivity();
        // The button comes back only through updateNextButton, once enough characters are typed.
        if (wizardHost != null) {
            wizardHost.setContinueButtonVisible(false);
        }
    }

    @Override
    public Object getTaskHandle() {
        return null;            // No async operations here
    }

    private void updateNextButton() {
        WizardHost wizardHost = (WizardHost)getActivity();
        if (wizardHost == null) {
            return;
        }

        // A code of exactly codeLength characters counts as complete. For example, with a minimum
        // of 6, five characters keep the button hidden and the helper enabled, and six show the
        // button.
        boolean isEnableSubmit = codeInput.length() >= codeLength;
        codeHelper.setEnabled(!isEnableSubmit);
        wizardHost.setContinueButtonVisible(isEnableSubmit);
    }

    @Override
    public void submit() {
        ProvisioningActivity activity = (ProvisioningActivity) getActivity();
        // Without a host or an internet connection, submit does nothing: no code is stored and the
        // page does not change.
        if (activity == null || !activity.hasInternetConnection()) {
            return;
        }

        activity.dismissSnackbar();
        // Recording the code in lastSavedCode before storing it lets onCreateView recognise it as
        // typed here, so it is not submitted again when the view is rebuilt.
        lastSavedCode = codeInput.getText().toString();
        ProvisioningSettings.setActivationCode(lastSavedCode);
        activity.showWizardPage(5);
    }

    @Override
    public void goBack() {
        ProvisioningActivity provisioningActivity = (ProvisioningActivity) getActivity();
        if (provisioningActivity == null) {
            return;
        }

        // Page 12 is chosen only when one-step activation is off and SMS activation is on; every
        // other combination goes to page 9.
        int jumpToPage = !ProvisioningSettings.isOneStepActivation() && ProvisioningSettings.isSmsActivationEnabled() ?
                12: 9;
        provisioningActivity.showWizardPage(jumpToPage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.fragment_email_activation_code, container, false);
        codeHelper = view.findViewById(ViewIds.wizardActivationCodeHelper);
        codeInput = view.findViewById(ViewIds.activationCode);


        // Reflect changes in the "Register" button state
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }
        });

        // Submit form from the keyboard button
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_SEND:

                            // Send with a short code shows the helper instead of submitting;
                            // either way the action is consumed by returning true.
                            if (codeInput.length() >= codeLength) {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    if (imm != null) {
                                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    }
                                }
                                // The keyboard is hidden first so it does not stay over the next
                                // page.
                                submit();
                            } else {
                                codeHelper.setVisibility(View.VISIBLE);
                            }
                            return true;
                    }
                    // Other editor actions return false so the default handling applies.
                    return false;
                }
            });

        // Restore typed string during pause/resume
        String activationCode = ProvisioningSettings.getActivationCode();
        // An empty stored code leaves the field blank and submits nothing.
        if (activationCode.length() > 0) {
            codeInput.setText(activationCode);

            // Move directly to the next step for a code that was not typed here.
            if (!activationCode.equals(lastSavedCode)) {
                // The submit still needs an attached host with a connection; otherwise the code
                // only stays filled in.
                submit();
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ProvisioningActivity provisioningActivity = (ProvisioningActivity) getActivity();
        if (provisioningActivity != null) {
            // The host activity is set as the focus listener of the code field.
            codeInput.setOnFocusChangeListener(provisioningActivity);
        }
    }

    /**
     * Implements saving the typed text during rotation
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // codeInput is null if the view was never created, and then nothing is saved. Otherwise
        // the text goes into both the static field and settings, so the next onCreateView sees it
        // as typed here and does not submit it.
        if (codeInput != null) {
            lastSavedCode = codeInput.getText().toString();
            ProvisioningSettings.setActivationCode(lastSavedCode);
        }
        super.onSaveInstanceState(outState);
    }
}
