/*
 * Reuses the home layout as an editor for the quick action slots. Each button it finds shows its
 * action icon and shares one listener. Tapping an empty slot opens a details activity for that
 * slot; tapping a filled slot asks for confirmation before clearing its contact. The slot number
 * travels under the bundle key "QuickActionId". onScreenResult reads that key back (1 to 4) to
 * reload only the changed button, while onResume reloads every button in quickActionButtons. The
 * layout's alarm call button is hidden here, and onStart passes the More tab id and the home
 * settings title to the activity's showCallError.
 */
package quickcall;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.TabletDetailsActivity;
import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.UniphoneDetailsActivity;
import com.ixsarix.uniphone.home.QuickActionButton;

import app.tabbar.StubFragment;
import app.tabbar.TabBarHost;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class QuickActionsFragment extends StubFragment {

	/**
	 * Only the slot buttons found in the layout, filled by onCreateView and reloaded together on
	 * each resume.
	 */
	private final List<QuickActionButton> quickActionButtons = new ArrayList<>(); 
	/**
	 * Kept so onScreenResult can look up a slot button later; null before onCreateView, in which
	 * case results are ignored.
	 */
	private View rootView;

	public QuickActionsFragment() {
	}

	@Override
	public void onScreenResult(int screenId, Bundle resultData) {
		if (rootView != null) {
			QuickActionButton actionButton = null;
			// getInt gives 0 when the key is absent, which matches no case, so nothing is
			// reloaded; example: 3 selects quickAction3 and reloads only that button.
			int actionId = resultData.getInt("QuickActionId");
			switch (actionId) {
			case 1: {
				actionButton = (QuickActionButton) rootView.findViewById(ViewIds.quickAction1);
				break;
			}
			case 2: {
				actionButton = (QuickActionButton) rootView.findViewById(ViewIds.quickAction2);
				break;
			}
			case 3: {
				actionButton = (QuickActionButton) rootView.findViewById(ViewIds.quickAction3);
				break;
			}
			case 4: {
				actionButton = (QuickActionButton) rootView.findViewById(ViewIds.quickAction4);
				break;
			}
			}

			if (actionButton != null) {
				actionButton.reload();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutIds.fragment_home, container, false);

		final View.OnClickListener quickActionClickListener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				final BaseCallActivity activity = (BaseCallActivity) getActivity();
				if (activity == null)
					return;

				final QuickActionButton quickActionButton = (QuickActionButton) v;
				// Empty slot: open the details screen for it; filled slot: offer to remove its
				// contact.
				if (quickActionButton.isEmptySlot()) {
					TabBarHost presenter = activity.getPresenter();
					Intent configDetailsIntent;
					// The tablet details activity is chosen only when a presenter exists and its
					// tab bar is visible; otherwise the phone details activity is used.
					if (presenter != null && presenter.isTabBarVisible())
						configDetailsIntent = new Intent(activity, TabletDetailsActivity.class);
					else
						configDetailsIntent = new Intent(activity, UniphoneDetailsActivity.class);

					configDetailsIntent.putExtra("DetailView", 18);
					Bundle bundle = new Bundle();
					// The button's tag must be an Integer slot number; it is unboxed here into the
					// bundle that onScreenResult later reads the same key from.
					bundle.putInt("QuickActionId", (Integer) v.getTag());
					configDetailsIntent.putExtra("Bundle", bundle);
					// With FLAG_ACTIVITY_SINGLE_TOP an instance already on top of the task
					// receives the intent instead of a new one being created.
					configDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// Started on the activity, so the result with request code 4 is delivered to
					// the activity's onActivityResult, not to this fragment.
					activity.startActivityForResult(configDetailsIntent, 4);
				} else {
					MaterialDialog.Builder builder = new MaterialDialog.Builder(v.getContext()); 
					builder.backgroundColorRes(ColorResources.backgroundColor);
					builder.contentColorRes(ColorResources.backgroundSecondaryContentColor);
					// The button must contain a TextView with id title; its text is filled into
					// the delete question.
					TextView quickActionTitleView = (TextView) v.findViewById(ViewIds.title);
					builder.content(StringResourceIds.quick_call_delete_query, quickActionTitleView.getText());
					builder.positiveColorRes(ColorResources.DialogButtonColor).positiveText(StringResourceIds.remove_button);
					builder.negativeColorRes(ColorResources.DialogButtonColor).negativeText(StringResourceIds.cancel_button);
					builder.autoDismiss(true).btnSelector(DrawableRes.list_selector).
					onPositive(new MaterialDialog.SingleButtonCallback() {

						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							// Captured from the click, so the contact is removed from the very
							// slot that was tapped.
							quickActionButton.clearContact();
							dialog.dismiss();
						}
					}).onNegative(new MaterialDialog.SingleButtonCallback() {

						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							dialog.dismiss();
						}
					}).cancelable(true);

					MaterialDialog dialog = builder.build();
					dialog.show();
				}
			}
		}; 

		int actionId = ViewIds.quickAction1;
		QuickActionButton quickActionButton = (QuickActionButton) rootView.findViewById(actionId);
		if (quickActionButton != null) {
			// Unlike the home tab, slot buttons here show their action icon, and empty slots stay
			// tappable.
			quickActionButton.setActionIconVisible(true);
			quickActionButton.setOnClickListener(quickActionClickListener);
			quickActionButtons.add(quickActionButton);
		}
		actionId = ViewIds.quickAction2;
		quickActionButton = (QuickActionButton) rootView.findViewById(actionId);
		if (quickActionButton != null) {
			quickActionButton.setActionIconVisible(true);
			quickActionButton.setOnClickListener(quickActionClickListener);
			quickActionButtons.add(quickActionButton);
		}

		actionId = ViewIds.quickAction3;
		quickActionButton = (QuickActionButton) rootView.findViewById(actionId);
		if (quickActionButton != null) {
			quickActionButton.setActionIconVisible(true);
			quickActionButton.setOnClickListener(quickActionClickListener);
			quickActionButtons.add(quickActionButton);
		}

		actionId = ViewIds.quickAction4;
		quickActionButton = (QuickActionButton) rootView.findViewById(actionId);
		if (quickActionButton != null) {
			quickActionButton.setActionIconVisible(true);
			quickActionButton.setOnClickListener(quickActionClickListener);
			quickActionButtons.add(quickActionButton);
		}

		// Hidden unconditionally; the layout is shared with the home tab, where the same button is
		// shown.
		FloatingActionButton alarmCallFAB = (FloatingActionButton) rootView.findViewById(ViewIds.AlarmCall);
		if (alarmCallFAB != null)
			alarmCallFAB.setVisibility(View.GONE);

		return rootView;
	}

	@Override
	public void onStart() {
		final BaseCallActivity activity = (BaseCallActivity) getActivity();
		if (activity != null)
			activity.showCallError(ViewIds.Tab_More, StringResourceIds.menu_more_home_settings_title);

		super.onStart();
	}

	@Override
	public void onResume() {
		for (QuickActionButton quickActionButton : quickActionButtons) {
			quickActionButton.reload();
		}

		super.onResume();
	}

}
