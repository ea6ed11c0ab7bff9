/*
 * Builds the home tab. Up to four quick action buttons share one listener that dials the number of
 * a filled slot through the main tab activity. An edit button moves the tab bar host to the More
 * tab, and a floating alarm button dials the account's home alarm number. onCreateView collects
 * the buttons it finds into quickActionButtons. onResume walks that list to reload each slot and
 * switches between the buttons and emptyView depending on whether the current settings slot holds
 * any phone numbers. SettingsStore's current slot is fetched again at each click and resume, not
 * kept in a field.
 */
package quickcall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.home.QuickActionButton;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import app.settings.AccountSettings;
import app.settings.SettingsStore;

import app.tabbar.StubFragment;
import app.tabbar.TabBarHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen fragment: filled quick action slots dial their number, and an alarm call button
 * dials the account's home alarm number.
 */
public class HomeCallFragment extends StubFragment {

	/**
	 * Holds only the slot buttons the layout actually contains, in slot order; filled once by
	 * onCreateView and walked by onResume.
	 */
	private final List<QuickActionButton> quickActionButtons = new ArrayList<>();
	/**
	 * Shown in place of the quick action buttons when the settings hold no phone numbers; onResume
	 * uses it without a null check, so the layout must contain it.
	 */
	private View emptyView;

	private FloatingActionButton alarmCallButton;

	public HomeCallFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(LayoutIds.fragment_home, container, false);

		// One listener is shared by all slots; it casts the clicked view to QuickActionButton, and
		// the host activity to UniPhoneMainTabActivity, so both must hold.
		final View.OnClickListener quickActionClickListener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				UniPhoneMainTabActivity activity = (UniPhoneMainTabActivity)getActivity();
				if (activity != null) {
					final QuickActionButton quickActionButton = (QuickActionButton) v;
					// Nothing is dialled for an empty slot or a slot whose number is null;
					// onResume also disables empty slots.
					if (!quickActionButton.isEmptySlot()) {
						PhoneNumber number = quickActionButton.getPhoneNumber();
						if (number != null) {
							activity.onDialNumber(number.m_sNumber);
						}
					}
				}
			}
		};

		// Each slot id is looked up separately, so a slot missing from the layout is skipped and
		// the list can end up with fewer than four buttons.
		int actionId = ViewIds.quickAction1;
		QuickActionButton quickActionButton = rootView.findViewById(actionId);
		if (quickActionButton != null) {
			quickActionButton.setOnClickListener(quickActionClickListener);
			this.quickActionButtons.add(quickActionButton);
		}
		actionId = ViewIds.quickAction2;
		quickActionButton = rootView.findViewById(actionId);
		if (quickActionButton != null) {
			quickActionButton.setOnClickListener(quickActionClickListener);
			this.quickActionButtons.add(quickActionButton);
		}

		actionId = ViewIds.quickAction3;
		quickActionButton = rootView.findViewById(actionId);
		if (quickActionButton != null) {
			quickActionButton.setOnClickListener(quickActionClickListener);
			this.quickActionButtons.add(quickActionButton);
		}

		actionId = ViewIds.quickAction4;
		quickActionButton = rootView.findViewById(actionId);
		if (quickActionButton != null) {
			quickActionButton.setOnClickListener(quickActionClickListener);
			this.quickActionButtons.add(quickActionButton);
		}

		emptyView = rootView.findViewById(ViewIds.emptyView);

		AppCompatButton editQuickActionButton = rootView.findViewById(ViewIds.editQuickActionButtons);
		if (editQuickActionButton != null) {
			editQuickActionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BaseCallActivity activity = (BaseCallActivity)getActivity();
					if (activity != null) {
						TabBarHost presenter = activity.getPresenter();
						if (presenter != null) {
							// Selects the More page only while the tab bar is visible; the tab
							// action below is sent to the More tab in either case.
							if (presenter.isTabBarVisible()) {
								presenter.onPageSelected(ViewIds.Tab_More);
							}
							presenter.onTabAction(ViewIds.Tab_More, 17, null);
						}
					}
				}
			});
		}

		alarmCallButton = rootView.findViewById(ViewIds.AlarmCall);
		if (alarmCallButton != null) {
			alarmCallButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseCallActivity activity = (BaseCallActivity) getActivity();
					if (activity != null) {
						// The number dialled is the account's home alarm number setting; nothing is
						// dialled when it is empty.
						String alarmCallNumber = SettingsStore.getInstance().getSlot().getHomeAlarmNumber();
						if (!alarmCallNumber.isEmpty())
							activity.onDialNumber(alarmCallNumber);
					}
				}
			});

			// Read once at creation; example: alarm number set but no quick numbers gives GONE,
			// both present gives VISIBLE.
			AccountSettings accountSettings = SettingsStore.getInstance().getSlot();
			// Shown only when a home alarm number is set and at least one quick number exists;
			// onResume applies the same rule again.
			if (accountSettings.getHomeAlarmNumber().isEmpty() || !accountSettings.hasPhoneNumbers())
				alarmCallButton.setVisibility(View.GONE);
			else
				alarmCallButton.setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		AccountSettings settings = SettingsStore.getInstance().getSlot();
		// alarmCallButton is also used without a null check here, so the layout must contain the
		// AlarmCall view.
		if (settings.hasPhoneNumbers()) {
			emptyView.setVisibility(View.GONE);
			if (settings.getHomeAlarmNumber().isEmpty())
				alarmCallButton.setVisibility(View.GONE);
			else
				alarmCallButton.setVisibility(View.VISIBLE);
			for (QuickActionButton quickActionButton : quickActionButtons) {
				quickActionButton.reload();
				// Reloaded before enabling, so the enabled state follows the slot's freshly loaded
				// contents; empty slots stay visible but disabled.
				quickActionButton.setEnabled(!quickActionButton.isEmptySlot());
				quickActionButton.setVisibility(View.VISIBLE);
			}
		} else {
			for (QuickActionButton quickActionButton : quickActionButtons) {
				quickActionButton.setVisibility(View.GONE);
			}
			emptyView.setVisibility(View.VISIBLE);
		}
		// The superclass call comes after the views are updated.
		super.onResume();
	}
}
