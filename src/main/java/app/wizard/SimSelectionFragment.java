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
import provisioning.ProvisioningSettings;
import provisioning.ProvisioningStep;
import provisioning.WizardHost;
import sim.SimSubscription;
import app.network.SimUtils;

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
			// Called on every view creation, so returning to this page runs the SIM check and
			// possible auto-submit again.
			checkSimAndProceed(context);
		}

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		WizardHost wizardActivity = (WizardHost) getActivity();
		if (wizardActivity != null) {
			// Continue stays disabled; this page moves forward only through submit after a SIM is
			// chosen.
			wizardActivity.setContinueEnabled(false);
		}
	}

	@Override
	public Object getPendingTask() {
		return null;
	}

	@Override
	public void submit() {
		ProvisioningActivity wizardActivity = (ProvisioningActivity) getActivity();
		if (wizardActivity == null || !wizardActivity.hasInternetConnection()) { return; }

		// An empty identifier means no usable SIM was chosen, so the no-SIM dialog is shown
		// instead of moving on.
		if (ProvisioningSettings.getAccountIdentifier().isEmpty()){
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

	private int countReadableNumbers(List<SimSubscription> list) {
		int hasPhoneNumber = 0;
		for(SimSubscription s : list) {
			// Counts only subscriptions with a non-empty number; each number is written to the
			// debug log.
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
		if (!ProvisioningSettings.isSimActivationEnabled()) {
			return;
		}

		// Without this permission the page stays put with Continue disabled and no dialog.
		if( !PermissionHelper.hasPermission(context, 1009) ) {
			return;
		}

		// Is there any sub id (sim card presented)?
		List<SimSubscription> list = SimUtils.getSubscriptions(context, ProvisioningSettings.getSubscriptionFilter(), ProvisioningSettings.getSubscriptionFilterValue(),
				ProvisioningSettings.getSubscriptionFilterOption(), false);
		final int subscriptions = list.size();
		UniPhoneLog.d("SmsActivationPage", "Subscription: " + subscriptions);
		// With two or more SIMs the user has to pick one; exactly one is taken automatically.
		if (subscriptions >= 2) {
			// When no subscription exposes a number the method returns and the page stays idle.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && countReadableNumbers(list) <= 0) {
				// on Android 10 and later the picker is offered only when a subscription exposes a phone number
				return;
			}
			showSimPicker(context, list);
		} else if (subscriptions == 1) {
			// simId
			final String simKey = list.get(0).getImsi(context);

			UniPhoneLog.d(getClass().getSimpleName(), "Subscription imsi: " + simKey);
			if (simKey.isEmpty()) {
				// no Imsi available, get PhoneNumber
				String phoneNumber = PhoneNumber.NumberToInternational(context, list.get(0).getPhoneNumber(), "");
				ProvisioningSettings.setAccountIdentifier(phoneNumber);
				// without a phone number there is nothing to continue with
				if (phoneNumber.isEmpty()) { return; }
			} else {
				// Imsi available
				ProvisioningSettings.setAccountIdentifier(simKey);
			}
			// Stored even when empty, so the subscriber id always matches the IMSI that was read.
			ProvisioningSettings.setSubscriberId(simKey);
			submit();
		} else {
			// Zero subscriptions found, for example no SIM or all filtered out.
			showNoSimDialog(context);
		}
	}

	private void showNoSimDialog(final Context context) {
		// display no sim information dialog
		d1.f_2.d_2 builder = new d1.f_2.d_2(context)
				.d(ColorResources.backgroundColor)
				.H(StringResourceIds.wizard_no_valid_sim_title)
				.K(ColorResources.backgroundContentColor)
				.v(DrawableRes.ic_no_sim_24dp)
				.k(StringResourceIds.wizard_no_valid_sim_instruction)
				.p(ColorResources.backgroundContentColor)
				.E(StringResourceIds.action_retry)
				.y(StringResourceIds.action_exit)
				.e(DrawableRes.list_selector)
				.x(ColorResources.DialogButtonColor)
				.D(ColorResources.DialogButtonColor)
				.h(false)
				.B(new d1.f_2.m_2() {
					@Override
					public void a(d1.f_2 dialog, d1.b_2 which) {
						// Retry runs the whole check again, so it can open the picker or the
						// dialog once more.
						dialog.dismiss();
						Context context = getContext();
						if (context != null) {
							checkSimAndProceed(context);
						}
					}
				})
				.A(new d1.f_2.m_2() {
					@Override
					public void a(d1.f_2 dialog, d1.b_2 which) {
						dialog.dismiss();
						Activity activity = getActivity();
						if (activity != null) {
							// Exit finishes the whole activity, not only this page.
							activity.finish();
						}
					}
				});
		d1.f_2 dialog = builder.f();
		dialog.show();

	}

	private void showSimPicker(final Context context, final List<SimSubscription> list) {
		g1.a_2 dialog = new g1.a_2(new g1.a_2.a_3() {
			@Override
			public void a(d1.f_2 dialog, int position, g1.b_2 item) {
				Context context = getContext();
				SimSubscription subscription = (SimSubscription) item.e();
				// The item payload is the SimSubscription set through g(s) below.
				if (subscription != null && context != null) {
					final String simKey = subscription.getImsi(context);

					if (simKey.isEmpty()) {
						// no Imsi available, get PhoneNumber
						String phoneNumber = subscription.getPhoneNumber();
						UniPhoneLog.d(getClass().getSimpleName(), "Picked Number: " + phoneNumber);
						// Choosing an entry with neither IMSI nor number does nothing, but the
						// dialog is still dismissed.
						if (!phoneNumber.isEmpty()) {
							ProvisioningSettings.setAccountIdentifier(phoneNumber);
							ProvisioningSettings.setSubscriberId(simKey);
							submit();
						}
					} else {
						// Imsi available
						UniPhoneLog.d(getClass().getSimpleName(), "Picked Imsi: " + simKey);
						ProvisioningSettings.setAccountIdentifier(simKey);
						ProvisioningSettings.setSubscriberId(simKey);
						submit();
					}


					// Dismissal fires the dismiss listener; because an identifier was set
					// beforehand, it does not go back.
					dialog.dismiss();
				}
			}
		});

		for (SimSubscription s : list) {
			String name = s.getDisplayName();
			if (name.isEmpty()) {
				// Falls back to the number when no display name exists, so an entry may still show
				// an empty label.
				name = s.getPhoneNumber();
			}
			SpannableString str = new SpannableString(name);
			str.setSpan(new AbsoluteSizeSpan(16, true), 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			g1.b_2 lItem = new g1.b_2.b_3(context)
					.d(str)
					.f(s.getIcon(context))
					.a(androidx.core.content.a_2.d(context, ColorResources.windowBackground))
					.g(s)
					.b();

			dialog.I(lItem);
		}

		UniPhoneLog.d(getClass().getSimpleName(), "Show pick SIM dialog");

		// clear the identifier until a SIM is picked
		ProvisioningSettings.setAccountIdentifier("");

		d1.f_2.d_2 builder = new d1.f_2.d_2(context)
				.d(ColorResources.backgroundColor)
				.p(ColorResources.backgroundContentColor)
				.H(StringResourceIds.activation_number_dialog)
				.K(ColorResources.backgroundContentColor)
				.a(dialog, null)
				.q(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// An empty identifier after dismissal means the dialog closed without a
						// choice, so the wizard goes back.
						if (ProvisioningSettings.getAccountIdentifier().length() == 0) {
							// still Number not selected, go back
							goBack();
						}
					}
				});
		builder.G();
	}
}
