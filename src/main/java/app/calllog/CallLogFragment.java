/*
 * Shows the call log as two tabs, all calls (index 0) and missed calls (index 1), each with its
 * own slot in adapters. onResume opens the shared database and updateList starts one CallLogDbTask
 * per tab; each result lands in onTaskComplete, which stores it by task key and, for the visible
 * tab, installs it and shows the delete action only when it has rows. Tapping a row either dials
 * at once or hands the entry to the action bar host, and delete asks for confirmation before
 * clearing the database and reloading. Both tasks are detached in onDetach and reattached in
 * onAttach.
 */
package app.calllog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.phone.contacts.ContactLookup;
import com.ixsarix.uniphone.wrappers.Contact;

import app.tabbar.ActionButtonFactory;
import app.tabbar.ActionItem;
import app.tabbar.StubSupportFragment;
import app.tabbar.TabBarHost;

import app.tasks.ActivationTask;
import app.tasks.TaskListener;

public class CallLogFragment extends StubSupportFragment implements CallLogRefresher, View.OnClickListener,
		TaskListener<CallLogAdapter, Integer> {
	TabBarHost actionBar = null;

	/**
	 * One adapter per tab, indexed like currentTab; a slot stays null until its load completes.
	 */
	final CallLogAdapter[] adapters = new CallLogAdapter[2];
	private SQLiteDatabase database;
	private CallLogDatabase dbHelper;
	private ActionItem deleteAction = null;
	private CallLogEntry selectedItem = null;
	private final int tabId = ViewIds.Tab_CallLog;
	int currentTab = 0;
	int defaultBackground;

	private View selectedView = null;

	/**
	 * Loads for the two tabs, created together in updateList and kept across detach and attach.
	 */
	ActivationTask<CallLogAdapter, Integer> allCallsTask;

	ActivationTask<CallLogAdapter, Integer> missedCallsTask;

	final TextView[] tabViews = new TextView[2];

	View rootView;
	private ProgressBar progressBar;

    TextView emptyText;
    View emptyGroup;

	private void initDatabase() {
		// The list shows emptyGroup whenever it has no adapter or its adapter is empty.
		getListView().setEmptyView(emptyGroup);

		dbHelper = CallLogDatabase.getInstance(getActivity());
		String error = null;
		if (dbHelper != null) {
			database = dbHelper.getWritableDatabase();
			if (database != null) {
				// A forced reload on every resume; failures are only logged, leaving the list on
				// its current adapter or the empty view.
				updateList(true);
			} else {
				error = "Database is NULL";
			}
		} else {
			error = "DB helper is NULL";
		}

		if (error != null) {
			UniPhoneLog.e("CallLogFragment", error);
		}

	}

	@Override
	public void onScreenStart() {
		UniPhoneLog.d(getClass().getSimpleName(), "OnFragmentVisibilityEnter");
		// Not forced: a load starts only when no task exists yet or the visible tab has no
		// adapter.
		updateList(false);
	}

	@Override
	public void onScreenStop() {
		UniPhoneService service = UniPhoneService.getInstance();
		if (service != null) {
			UniPhoneLog.d(getClass().getSimpleName(), "OnFragmentVisibilityExit");
			service.getNotificationFactory().handleNotificationEvent(4);
		}
	}

	@Override
	public void onTaskComplete(ActivationTask<CallLogAdapter, Integer> task) {

		// Key 0 fills slot 0 and any other key fills slot 1, so a task built with key 1 writes
		// adapters[1].
		int state = task.getKey();
		int id = (state == 0 ? 0 : 1);
		adapters[id] = task.getResult();

		// A result for the hidden tab is only stored, ready for when selectTab switches to it.
		if (id == currentTab) {
			ArrayAdapter<CallLogEntry> adapter = adapters[currentTab];
			setListAdapter(adapter);
			UniPhoneLog.d(getClass().getSimpleName(), "onPostExecute()");

			if (selectedItem != null && adapter != null) {
				UniPhoneLog.d(getClass().getSimpleName(), "onPostExecute");
				// getPosition returns -1 when the reloaded list no longer holds the selected
				// entry, which clears the selection.
				if (adapter.getPosition(selectedItem) < 0) {
					selectedItem = null;
				}
			}

			if (adapter == null || adapter.isEmpty()) {
				actionBar.setItemVisibility(ViewIds.Action_Delete, View.GONE);
			} else {
				actionBar.setItemVisibility(ViewIds.Action_Delete, View.VISIBLE);
			}
		}
	}

	@Override
	public View getTaskProgressView() {
		// The spinner is offered only while the visible tab has no adapter; once one is loaded,
		// later refreshes return null.
		return adapters[currentTab] == null ? progressBar : null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		CallLogAdapter adapter = adapters[currentTab]; // adapter of the active tab
		CallLogEntry item = adapter.getItem(position);
		// A null item gives an empty number and the tap does nothing.
		String number = item != null ? item.getNumber() : "";

		if (number.length() > 0) {
			boolean canTabSwitch = FeatureManager.isTabUi();
			// With the tab UI, a number other than "-1" is looked up and dialled directly; without
			// the tab UI, or for "-1", the entry is selected and passed on instead.
			if (canTabSwitch && !number.equals("-1")) {
				Context context = getContext();
				if (context != null) {
					Contact c = ContactLookup.lookupContact(context, number);
					Cphone.dialCallIfReady(context, number, c.getName(), String.valueOf(c.getType()), false);
				}
			} else {
				if (allCallsTask != null && allCallsTask.getStatus() != AsyncTask.Status.FINISHED) {
					allCallsTask.cancel(true);
				}
				if (missedCallsTask != null && missedCallsTask.getStatus() != AsyncTask.Status.FINISHED) {
					missedCallsTask.cancel(true);
				}

				if (selectedView != null) { // restore the background of the previously selected row
					selectedView.setBackgroundColor(defaultBackground);
					selectedView.invalidate();
				}

				v.setSelected(true);
				selectedView = v;
				adapter.setSelectedPosition(position);

				selectedItem = adapter.getItem(position);
				Bundle args = new Bundle();
				// The "CallLogItem" key matches the one CallLogDetailFragment reads its entry
				// from; action 1 on the call log tab hands it to the host.
				args.putParcelable("CallLogItem", selectedItem);
				actionBar.onTabAction(tabId, 1, args);
			}
		}
	}

	/*
	 * Schedule list update.
	 */
	public void updateList(boolean force) {
		// A new pair of loads starts when none exists, when the visible tab has no adapter, or
		// when forced after the all-calls load finished; forcing while that load still runs starts
		// nothing new.
		if (allCallsTask == null || adapters[currentTab] == null
				|| (force && allCallsTask.getStatus() == AsyncTask.Status.FINISHED)) {
			allCallsTask = new CallLogDbTask(this, 0);
			missedCallsTask = new CallLogDbTask(this, 1);

			// AsyncTask.execute runs tasks one at a time in submission order, so the visible tab's
			// load is queued first.
			if (currentTab == 0) {
				((CallLogDbTask) allCallsTask).execute(database);
				((CallLogDbTask) missedCallsTask).execute(database);
			} else { // selected missed calls tab
				((CallLogDbTask) missedCallsTask).execute(database);
				((CallLogDbTask) allCallsTask).execute(database);
			}
		}
		// Display current list, if present, or empty list until new
		// list finishes loading.
		setListAdapter(adapters[currentTab]);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		BaseCallActivity activity = (BaseCallActivity) getActivity();

		if (activity == null) {
			return;
		}

		if (actionBar == null) {
			actionBar = activity.getPresenter();
		}

		FeatureManager.getProfile();

		// initActionBar needs the actionBar set above; initTabs and initViews run here, before
		// onResume, so initDatabase finds emptyGroup already looked up.
		initActionBar();
		initTabs();
		initViews();
	}

	@Override
	public void onAttach(Context activity) {
		// Reattaching lets loads started by an earlier attachment deliver to this fragment.
		if (allCallsTask != null) {
			allCallsTask.attach(this);
		}
		if (missedCallsTask != null) {
			missedCallsTask.attach(this);
		}
		super.onAttach(activity);
	}

	@Override
	@SuppressLint("WrongConstant")
	public void onClick(View v) {
		for (int i = 0; i < tabViews.length; i++) {
			if (tabViews[i] == v) {
				selectTab(i);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutIds.fragment_calllog, container, false);
		return rootView;
	}

	@Override
	public void onDetach() {
		if (allCallsTask != null) {
			allCallsTask.detach();
		}
		if (missedCallsTask != null) {
			missedCallsTask.detach();
		}

		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The database stays open: the helper is shared, and a running load still reads from it.
		// onResume reloads through initDatabase each time.
	}

	@Override
	public void onResume() {
		super.onResume();
		initDatabase();
	}

	void initActionBar() {
		if (deleteAction == null) {
			UniPhoneLog.d(getClass().getSimpleName(), "initializeActionBar()");
			deleteAction = ActionButtonFactory.create(this.getActivity(), actionBar, ViewIds.Action_Delete);

			actionBar.onTabAdded(deleteAction, tabId, false);
			actionBar.setItemVisibility(ViewIds.Action_Delete, View.VISIBLE);
		}
	}

	/**
	 * Respond to Action bar buttons
	 */
	@Override
	public void onScreenViewCreated(View view) {
		int id = view.getId();

		if (id == ViewIds.Action_Delete) {
			showClearDialog();
		}
	}

	void initTabs() {
		BaseCallActivity activity = (BaseCallActivity) getActivity();

		// A tab view missing from the layout is stored as null and skipped by selectTab.
		for (int t = 0; t < tabViews.length; ++t) {
			TextView v = null;

			switch (t) {
			case 0:
				v = (TextView) rootView.findViewById(ViewIds.btn_call_log_all_calls);
				if (v != null) {
					v.setSelected(true);
				}
				break;
			case 1:
				v = (TextView) rootView.findViewById(ViewIds.btn_call_log_missed_calls);
				if (v != null) {
					v.setSelected(false);
				}
				break;
			}

			if (v != null) {
				v.setOnClickListener(this);
			}

			tabViews[t] = v;
		}

		int highlightColor = ContextCompat.getColor(activity, ColorResources.backgroundRippleColor);
		defaultBackground = ContextCompat.getColor(activity, ColorResources.backgroundColor);

		// currentTab already starts at 0, so on first setup this returns at its guard and the
		// selection set in the loop above stands.
		selectTab(0);
	}

	void initViews() {
		progressBar = (ProgressBar) rootView.findViewById(ViewIds.progressBar1);
		if (progressBar != null) {
			int averageColor = ContextCompat.getColor(getContext(), ColorResources.primaryRippleColor);

			progressBar.getIndeterminateDrawable().setColorFilter(averageColor, PorterDuff.Mode.SRC_ATOP);
		}
		// Looked up here for initDatabase, which makes emptyGroup the list's empty view, and for
		// updateEmptyMessage, which writes the tab's message into emptyText.
		emptyGroup = rootView.findViewById(ViewIds.emptyGroup);
		emptyText = (TextView) rootView.findViewById(ViewIds.emptyText);
	}

	public void showClearDialog() {
		Context context = getContext();
		if (context == null) {
			return;
		}
		final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
		builder.backgroundColorRes(ColorResources.backgroundColor);
		builder.contentColorRes(ColorResources.backgroundSecondaryContentColor);

		builder.content(StringResourceIds.dialog_clear_message);
		int buttonColor = ColorResources.DialogButtonColor;

		builder.positiveColorRes(buttonColor);
		builder.positiveText(StringResourceIds.yes);

		builder.negativeColorRes(buttonColor);

		builder.negativeText(StringResourceIds.no);

		// Back or a touch outside closes the dialog without clearing anything, as only the
		// positive button clears.
		builder.cancelable(true);

		builder.listSelector(DrawableRes.list_selector);

		builder.onPositive(new MaterialDialog.SingleButtonCallback() {

			@Override
			public void onClick(final MaterialDialog dialog, final DialogAction which) {
				UniPhoneLog.d(getClass().getSimpleName(), "onClearListClickListener.onClick()");
				// Clears all stored calls, reloads both tabs if the all-calls load has finished,
				// then calls onTabRemoved for the call log tab before dismissing.
				dbHelper.clearAll();
				// restore empty view and clear tab state
				updateList(true);
				actionBar.onTabRemoved(tabId);
				dialog.dismiss();
			}
		});
		builder.onNegative(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				dialog.dismiss();
			}
		});
		builder.canceledOnTouchOutside(true);
		builder.build().show();
	}

	void selectTab(int tabId) {
		// Out-of-range ids and the tab already shown are ignored.
		if (tabId >= tabViews.length || tabId == currentTab) {
			return;
		}

		for (int t = 0; t < tabViews.length; ++t) {
			TextView v = tabViews[t];
			if (v != null) {
				if (t == tabId) {
					v.setSelected(true);
				} else {
					v.setSelected(false);
				}
			}
		}

		currentTab = tabId;
		updateEmptyMessage();
		// Not forced, so an adapter already loaded for the new tab is shown without reloading.
		updateList(false);
	}

	void updateEmptyMessage() {
		// who stays 0 for any tab other than 0 and 1, and the guard below then leaves the text
		// unchanged.
		int who = 0;
		switch (currentTab) {
		case 0:
			who = StringResourceIds.calllog_allcalls_empty;
			break;
		case 1:
			who = StringResourceIds.calllog_missed_empty;
			break;
		}

		if (who != 0 && emptyText != null) {
			emptyText.setText(who);
		}
	}

}
