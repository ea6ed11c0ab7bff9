/*
 * Lets the user type or pick the telephone number used as the provisioning account, then forwards
 * it to the next wizard page. onCreateView sizes the input from the configured user-name length
 * limits, reformats every edit into international form, and shows Continue once minLength
 * characters are present. It prefills the field from the static savedNumber, or else from the
 * stored account, or else from the SIM subscriptions. submit saves the number in
 * ProvisioningSettings and advances only when the host reports an internet connection.
 */
package app.wizard;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.prirefen.PhoneFormatter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import app.network.SimUtils;
import app.permission.PermissionHelper;
import app.sim.SimSubscription;
import app.provisioning.ProvisioningSettings;
import app.provisioning.ProvisioningStep;
import app.provisioning.WizardHost;

import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity;

import java.util.List;

/**
 * Wizard page where the user enters the telephone number.
 */
public class SmsActivationFragment extends Fragment implements ProvisioningStep {

    /**
     * Static, so it outlives a single fragment instance and is shared by every instance.
     * onSaveInstanceState and submit write it, and onCreateView restores the field from it.
     */
    private static String savedNumber = "";

    /**
     * The default of 5 applies only until onCreateView replaces it with the configured minimum.
     * Both the Continue state and the Send action compare the field length against this value.
     */
    private int minLength = 5;
    private TextView helperText;
    private TextView numberField;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ProvisioningActivity activity = (ProvisioningActivity) getActivity();
        if (activity != null) {
            // Runs after onCreateView, so numberField has already been looked up. The host
            // activity receives the field's focus changes.
            numberField.setOnFocusChangeListener(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutIds.fragment_sms_activation, container, false);

        final Context context = getContext();

        helperText = view.findViewById(ViewIds.wizardPhoneNumberHelper);

        // Expect a number on the screen.
        numberField = view.findViewById(ViewIds.wizardPhoneNumber);
        if (numberField != null) {
            minLength = ProvisioningSettings.getUserNameMinLength();
            int maxLength = ProvisioningSettings.getUserNameMaxLength();
            if (helperText != null) {
                String message;
                // Equal limits, such as 10 and 10, use the fixed-length text with one argument.
                // Different limits, such as 8 and 12, use the range text with both.
                if (minLength == maxLength) {
                    // A fixed length.
                    message = String.format(getString(StringResourceIds.help_telephone_number_fixed), minLength);
                } else {
                    // A range of lengths.
                    message = String.format(getString(StringResourceIds.help_telephone_number_flex), minLength, maxLength);
                }
                helperText.setText(message);
            }

            // Restrict the input length.
            InputFilter[] FilterArray = new InputFilter[1];
            // The LengthFilter drops characters beyond the configured maximum. With a maximum of
            // 12, for example, a thirteenth typed character never reaches the field.
            FilterArray[0] = new InputFilter.LengthFilter(ProvisioningSettings.getUserNameMaxLength());
            numberField.setFilters(FilterArray);

            numberField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        String original = s.toString();
                        // Formats with the activity's defaults and an empty third argument on
                        // every change, including changes made by setText.
                        String formatted = PhoneFormatter.toInternationalWithDefaults(activity, original, "");
                        // Clearing and appending to the Editable fires this watcher again. On that
                        // second pass the formatted text equals the input, so the rewrite stops
                        // there.
                        if (!formatted.equals(original) &&
                                !formatted.startsWith(original)) {
                            // Unless we are still appending digits to the text,
                            // the format() has changed the original.
                            // This saves us here from an endless loop.
                            s.clear();
                            s.append(formatted);
                        }
                        // Runs on every change, including the rewrite pass, so Continue follows
                        // the final length of the field.
                        updateNextState();
                    }
                }
            });

            numberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    boolean handled = false;

                    // Only the Send IME action is consumed here; every other action returns false
                    // and gets the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        // Uses the same minLength test as updateNextState, so Send submits under
                        // the same length condition that shows Continue.
                        if (numberField.length() >= minLength) {

                            Activity activity = getActivity();
                            if (activity != null) {
                                // Hide the keypad
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                                }
                            }
                            submit();
                        } else {
                            // Otherwise switch on the helper text, which will remind the use what to do
                            helperText.setVisibility(View.VISIBLE);
                        }

                        // Send is reported as handled both when it submits and when it only
                        // reveals the helper text.
                        handled = true;
                    }
                    return handled;
                }
            });
        }

        // A non-empty savedNumber wins over the stored account, and autoFillNumber runs only when
        // savedNumber left the field empty. setText goes through the TextWatcher, so a restored
        // number is reformatted like typed input.
        if (null != context && null != numberField) {
            numberField.setText(savedNumber);
            if (numberField.length() == 0) {
                autoFillNumber(context);
            }
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Recomputes Continue on each start because other pages also set it;
        // SmsValidatingFragment, for example, hides it on start.
        updateNextState();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (null != numberField) {
            // Writes both the static field and the bundle. onCreateView restores from the static
            // field, not from the bundle.
            savedNumber = numberField.getText().toString();
            outState.putString("PhoneNumber", savedNumber);
        }

        super.onSaveInstanceState(outState);
    }

    private void updateNextState() {
        WizardHost activity = (WizardHost) getActivity();

        if (null != activity) {
            // With minLength 8, for example, seven characters hide Continue, and the eighth shows
            // Continue and hides the helper. Deleting back to seven hides Continue again but
            // leaves the helper hidden.
            boolean gotNumber = (numberField.length() >= minLength);
            if (gotNumber) {
                helperText.setVisibility(View.GONE);
            }
            activity.setContinueButtonVisible(gotNumber);
        }
    }

    @Override
    public Object getTaskHandle() {
        // This page runs no background task, so it has nothing to hand to the host.
        return null;
    }

    @Override
    public void submit() {
        ProvisioningActivity activity = (ProvisioningActivity) getActivity();

        // Without a connection the call does nothing: the number is not stored and the page stays.
        if ((null != activity) && activity.hasInternetConnection()) {
            savedNumber = numberField.getText().toString();

            // Save the number in settings.
            ProvisioningSettings.setProvisioningAccount(savedNumber);

            // An empty field still overwrites the stored account with an empty value, but the
            // wizard does not advance.
            if (!savedNumber.isEmpty()) {
                activity.showWizardPage(2);
            }
        }
    }

    @Override
    public void goBack() {
        ProvisioningActivity activity = (ProvisioningActivity) getActivity();
        if (null != activity) {
            activity.showWizardPage(0);
        }
    }

    private void autoFillNumber(@NonNull final Context context) {

        String number = ProvisioningSettings.getProvisioningAccount();
        // A stored account takes priority and goes straight into the field, with no SIM lookup. A
        // SIM lookup happens only when SIM lock is required and the permissions for request code
        // 1009 are granted; otherwise the field stays empty.
        if (number.isEmpty()) {

            if (ProvisioningSettings.isRequireSimLock()) {

                if (PermissionHelper.arePermissionsGranted(context, 1009)) {

                    // Read the installed SIMs for this app.
                    List<SimSubscription> subscriptions = SimUtils.getSubscriptions(context,
                            ProvisioningSettings.getMcc(),
                            ProvisioningSettings.getMnc(),
                            ProvisioningSettings.getRoamingMnc(),
                            false);

                    int count = subscriptions.size();
                    UniPhoneLog.d("SmsActivationPage", "Subscription: " + count);

                    // With two or more SIMs, the picker always opens on versions before Q. On Q
                    // and later it opens only when at least one subscription exposes a non-empty
                    // number. So two SIMs that both report no number show no picker and leave the
                    // field for manual entry.
                    if (count >= 2) {
                        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ||
                                (countReadableNumbers(subscriptions) > 0)) {
                            showSubscriptionPicker(context, subscriptions);
                        }
                    } else if (count == 1) {
                        // There is one number, fill it in.
                        UniPhoneLog.d(this.getClass().getSimpleName(), "Subscription number: " + subscriptions.get(0).getNumber());
                        numberField.setText(subscriptions.get(0).getNumber());

                        // Submits only when the single SIM actually reported a number; otherwise
                        // the page waits for manual entry.
                        if (numberField.length() > 0) {
                            submit();
                        }
                    } else {
                        // No SIM cards, we have some kind of problem
                        showNoSimDialog(context);
                    }
                }
            }
        } else {
            // The TextWatcher reformats this stored value the same way as typed input.
            numberField.setText(number);
        }
    }

    /**
     * The dialog is not cancelable, so the user must choose. Retry reruns autoFillNumber, which
     * can reopen this dialog if still no SIM is found. Exit finishes the activity.
     */
    private void showNoSimDialog(@NonNull Context context) {

        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(context);

        materialDialog.backgroundColorRes(ColorResources.backgroundColor)
                .title(StringResourceIds.wizard_no_valid_sim_title)
                .titleColorRes(ColorResources.backgroundContentColor)
                .iconRes(DrawableRes.ic_no_sim_24dp)
                .contentColorRes(ColorResources.backgroundSecondaryContentColor)
                .content(StringResourceIds.wizard_no_valid_sim_instruction)
                .positiveText(StringResourceIds.action_retry)
                .negativeText(StringResourceIds.action_exit)
                .positiveColorRes(ColorResources.DialogButtonColor)
                .negativeColorRes(ColorResources.DialogButtonColor)
                .cancelable(false);

        materialDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction dialogAction) {
                dialog.dismiss();
                // Uses the fragment's current context instead of the captured one, and skips the
                // retry if the fragment is no longer attached.
                Context context = getContext();
                if (null != context) {
                    autoFillNumber(context);
                }
            }
        });

        materialDialog.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction dialogAction) {
                dialog.dismiss();

                Activity activity = getActivity();
                if (null != activity) {
                    activity.finish();
                }
            }
        });

        MaterialDialog dialog = materialDialog.build();
        dialog.show();
    }


    /**
     * Counts subscriptions whose number is non-empty and logs each one. For example, one SIM with
     * a number and one without gives 1.
     */
    private int countReadableNumbers(@NonNull List<SimSubscription> subscriptions) {
        int count = 0;
        for (SimSubscription item : subscriptions) {
            if (!item.getNumber().isEmpty()) {
                UniPhoneLog.d(getClass().getSimpleName(), "subscription number: " + item.getNumber());
                count++;
            }
        }
        UniPhoneLog.d(getClass().getSimpleName(), "has readable PhoneNumbers: " + count);
        return count;
    }


    /**
     * Builds one row per subscription. Each row's tag holds the SimSubscription itself, so the
     * callback reads the number and country code of the tapped row directly.
     */
    private void showSubscriptionPicker(@NonNull final Context context, @NonNull List<SimSubscription> subscriptions) {

        MaterialSimpleListAdapter listDialog = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
            @Override
            public void onMaterialListItemSelected(@NonNull MaterialDialog dialog, int index, @NonNull MaterialSimpleListItem listItem) {
                if (null != numberField) {
                    Context context = getContext();
                    SimSubscription subscription = (SimSubscription) listItem.getTag();
                    if ((null != subscription) && (null != context)) {
                        // The picked number is formatted and saved as the account, and the SIM's
                        // country code is saved too. submit then saves the field text as the
                        // account a second time.
                        String formatted = PhoneFormatter.toInternationalWithDefaults(context, subscription.getNumber(), "");
                        ProvisioningSettings.setProvisioningAccount(formatted);

                        ProvisioningSettings.setCountryCode(subscription.getCountryCode(context));

                        numberField.setText(formatted);

                        // submit reads the field, so it must run after setText.
                        submit();

                        // The dialog is dismissed only when numberField, the tag and the context
                        // are all present; otherwise it stays open.
                        dialog.dismiss();
                    }
                }
            }
        });

        for (SimSubscription item : subscriptions) {
            String number = item.getNumber();
            String carrier = item.getCarrierName();

            // Each row has two lines: the number at 16 dp, then the carrier at 14 dp starting just
            // after the newline. For a 10-character number, for example, the first span covers 0
            // to 10 and the second starts at 11.
            SpannableString spannable = new SpannableString(number + "\n" + carrier);
            spannable.setSpan(new AbsoluteSizeSpan(16, true), 0, number.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new AbsoluteSizeSpan(14, true), number.length() + 1, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            MaterialSimpleListItem listItem = new MaterialSimpleListItem.Builder(context)
                    .content(spannable)
                    .icon(item.getIcon(context))
                    .backgroundColor(androidx.core.content.ContextCompat.getColor(context, ColorResources.windowBackground))
                    .tag(item)
                    .build();

            listDialog.add(listItem);
        }

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context)
                .backgroundColorRes(ColorResources.backgroundColor)
                .title(StringResourceIds.activation_number_dialog)
                .titleColorRes(ColorResources.backgroundContentColor)
                .contentColorRes(ColorResources.backgroundContentColor)
                .adapter(listDialog, null);

        dialog.show();
    }
}
