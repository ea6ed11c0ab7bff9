/*
 * Wizard step that binds provisioning to a SIM when SIM lock is required. Each time the view is
 * created, it checks PermissionHelper and then reads the subscriptions that match the configured
 * MCC and MNC values. With two or more it shows a picker, with one it picks automatically, and
 * with none it shows a blocking dialog that offers retry or exit. The chosen IMSI, or a phone
 * number when no IMSI is readable, is stored as the provisioning account, and the IMSI is stored
 * as the subscriber ID. submit then moves to page 2, or shows the no-SIM dialog while the account
 * is still empty.
 */
package app.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity;
import com.ixsarix.uniphone.wrappers.PhoneNumber;
import app.permission.PermissionHelper;
import app.provisioning.ProvisioningSettings;
import app.provisioning.ProvisioningStep;
import app.provisioning.WizardHost;
import app.sim.SimSubscription;
import app.network.SimUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;

import java.util.List;

/**
 * Selection of correct Sim card in multi Sim Card devices
 */
public class SimSelectionFragment extends Fragment implements ProvisioningStep {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutIds.fragment_simlock_activation, container, false);

		Context context = getContext();
		if (context != null) {
			// The SIM check runs on every view creation, not just once per fragment.
			checkSimAndProceed(context);
		}

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		WizardHost wizardActivity = (WizardHost) getActivity();
		if (wizardActivity != null) {
			wizardActivity.setContinueButtonVisible(false);
		}
	}

	@Override
	public Object getTaskHandle() {
		return null;
	}

	@Override
	public void submit() {
		ProvisioningActivity wizardActivity = (ProvisioningActivity) getActivity();
		if (wizardActivity == null || !wizardActivity.hasInternetConnection()) { return; }

		// An empty account means no SIM has been chosen yet.
		if (ProvisioningSettings.getProvisioningAccount().isEmpty()){
			showNoSimDialog(wizardActivity);
		} else {
			wizardActivity.showWizardPage(2);
		}
	}

	@Override
	public void goBack() {
		ProvisioningActivity wizardActivity = (ProvisioningActivity) getActivity();
		if (wizardActivity != null) {
			wizardActivity.showWizardPage(0);
		}
	}

	/**
	 * Counts the subscriptions whose phone number is not empty and logs each one. Example: three
	 * subscriptions of which only one exposes a number return 1.
	 */
	private int countReadableNumbers(List<SimSubscription> list) {
		int hasPhoneNumber = 0;
		for(SimSubscription s : list) {
			if (!s.getPhoneNumber().isEmpty()) {
				UniPhoneLog.d(getClass().getSimpleName(), "subscription number: " + s.getPhoneNumber());
				hasPhoneNumber++;
			}
		}

		UniPhoneLog.d(getClass().getSimpleName(), "has readable PhoneNumbers: " + hasPhoneNumber);
		return hasPhoneNumber;
	}

	/**
	 * Check if SIM uses in device are valid for Provisioning,
	 * if not show no valid SIM dialog
	 *
	 * @param context context used to read the SIM subscriptions
	 */
	private void checkSimAndProceed(final Context context) {
		// When SIM lock is not required, nothing is selected here and no dialog is shown.
		if (!ProvisioningSettings.isRequireSimLock()) {
			return;
		}

		// If PermissionHelper reports the permissions for 1009 as not granted, no subscriptions
		// are read.
		if( !PermissionHelper.arePermissionsGranted(context, 1009) ) {
			return;
		}

		// Is there any sub id (sim card presented)?
		List<SimSubscription> list = SimUtils.getSubscriptions(context, ProvisioningSettings.getMcc(), ProvisioningSettings.getMnc(),
				ProvisioningSettings.getRoamingMnc(), false);
		final int subscriptions = list.size();
		UniPhoneLog.d("SmsActivationPage", "Subscription: " + subscriptions);
		// Two or more matching subscriptions: the user chooses one.
		if (subscriptions >= 2) {
			// Example: on Android 10 or later, two subscriptions that both have empty numbers
			// count 0, so the method returns without a picker.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && countReadableNumbers(list) <= 0) {
				// on Android 10 and later the picker is offered only when a subscription exposes a phone number
				return;
			}
			showSimPicker(context, list);
		} else if (subscriptions == 1) {
			// simId
			final String simKey = list.get(0).getImsi(context);

			// The IMSI is preferred as the account; the phone number is only a fallback.
			UniPhoneLog.d(getClass().getSimpleName(), "Subscription imsi: " + simKey);
			// In the fallback the account is set to the internationalised number even when that
			// number is empty; an empty number then stops the flow before the subscriber ID is
			// set.
			if (simKey.isEmpty()) {
				// no Imsi available, get PhoneNumber
				String phoneNumber = PhoneNumber.NumberToInternational(context, list.get(0).getPhoneNumber(), "");
				ProvisioningSettings.setProvisioningAccount(phoneNumber);
				// without a phone number there is nothing to continue with
				if (phoneNumber.isEmpty()) { return; }
			} else {
				// Imsi available
				ProvisioningSettings.setProvisioningAccount(simKey);
			}
			// The subscriber ID is the IMSI, which is empty when the account came from the phone
			// number.
			ProvisioningSettings.setSubscriberId(simKey);
			submit();
		} else {
			// No matching subscription, so the dialog lets the user retry or leave.
			showNoSimDialog(context);
		}
	}

	/**
	 * The dialog cannot be cancelled, so the only ways out are retry, which runs
	 * checkSimAndProceed again, and exit, which finishes the activity.
	 */
	private void showNoSimDialog(final Context context) {
		// display no sim information dialog
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
				.backgroundColorRes(ColorResources.backgroundColor)
				.title(StringResourceIds.wizard_no_valid_sim_title)
				.titleColorRes(ColorResources.backgroundContentColor)
				.iconRes(DrawableRes.ic_no_sim_24dp)
				.content(StringResourceIds.wizard_no_valid_sim_instruction)
				.contentColorRes(ColorResources.backgroundContentColor)
				.positiveText(StringResourceIds.action_retry)
				.negativeText(StringResourceIds.action_exit)
				.btnSelector(DrawableRes.list_selector)
				.negativeColorRes(ColorResources.DialogButtonColor)
				.positiveColorRes(ColorResources.DialogButtonColor)
				.cancelable(false)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
						// The context is fetched again because the fragment may have detached
						// while the dialog was open.
						Context context = getContext();
						if (context != null) {
							checkSimAndProceed(context);
						}
					}
				})
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
						Activity activity = getActivity();
						if (activity != null) {
							activity.finish();
						}
					}
				});
		MaterialDialog dialog = builder.build();
		dialog.show();

	}

	private void showSimPicker(final Context context, final List<SimSubscription> list) {
		MaterialSimpleListAdapter dialog = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
			@Override
			public void onMaterialListItemSelected(MaterialDialog dialog, int position, MaterialSimpleListItem item) {
				Context context = getContext();
				// The tag was set to the SimSubscription when the items were built below.
				SimSubscription subscription = (SimSubscription) item.getTag();
				// The item payload is the SimSubscription set through tag(s) below.
				if (subscription != null && context != null) {
					final String simKey = subscription.getImsi(context);

					// Same IMSI-first rule as the single-SIM case, but here the number is used as
					// listed, without international formatting; an empty number leaves the dialog
					// open and stores nothing.
					if (simKey.isEmpty()) {
						// no Imsi available, get PhoneNumber
						String phoneNumber = subscription.getPhoneNumber();
						UniPhoneLog.d(getClass().getSimpleName(), "Picked Number: " + phoneNumber);
						if (!phoneNumber.isEmpty()) {
							ProvisioningSettings.setProvisioningAccount(phoneNumber);
							ProvisioningSettings.setSubscriberId(simKey);
							submit();
						}
					} else {
						// Imsi available
						UniPhoneLog.d(getClass().getSimpleName(), "Picked Imsi: " + simKey);
						ProvisioningSettings.setProvisioningAccount(simKey);
						ProvisioningSettings.setSubscriberId(simKey);
						submit();
					}


					// The dialog is dismissed only after a subscription was read; by then the
					// account has been set on the branches that continue, so the dismiss listener
					// does not go back.
					dialog.dismiss();
				}
			}
		});

		for (SimSubscription s : list) {
			String name = s.getDisplayName();
			// A subscription without a display name is labelled by its phone number.
			if (name.isEmpty()) {
				name = s.getPhoneNumber();
			}
			SpannableString str = new SpannableString(name);
			// With dip set to true, the size is 16 density-independent pixels, applied across the
			// whole label.
			str.setSpan(new AbsoluteSizeSpan(16, true), 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			MaterialSimpleListItem lItem = new MaterialSimpleListItem.Builder(context)
					.content(str)
					.icon(s.getIcon(context))
					.backgroundColor(androidx.core.content.ContextCompat.getColor(context, ColorResources.windowBackground))
					.tag(s)
					.build();

			dialog.add(lItem);
		}

		UniPhoneLog.d(getClass().getSimpleName(), "Show pick SIM dialog");

		// clear the identifier until a SIM is picked
		ProvisioningSettings.setProvisioningAccount("");

		// The account was cleared just above so that the dismiss check below can tell whether a
		// SIM was actually picked.
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
				.backgroundColorRes(ColorResources.backgroundColor)
				.contentColorRes(ColorResources.backgroundContentColor)
				.title(StringResourceIds.activation_number_dialog)
				.titleColorRes(ColorResources.backgroundContentColor)
				.adapter(dialog, null)
				.dismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// If the dialog closes with no account, for example by back or an outside
						// tap, the wizard returns to page 0.
						if (ProvisioningSettings.getProvisioningAccount().length() == 0) {
							// still Number not selected, go back
							goBack();
						}
					}
				});
		builder.show();
	}
}
