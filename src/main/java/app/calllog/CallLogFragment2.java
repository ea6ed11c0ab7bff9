/*
 * Shows the call log in two tabs, all calls and missed calls, and gates every load on permission
 * 1005. onActivityCreated takes the action bar presenter from the main tab activity and then sets
 * up tabs and views. Later, onResume and onScreenStart both reach updateList. With the permission,
 * updateList starts a pair of CallLogProviderTask loaders and shows the adapter for currentTab.
 * Without it, updateList empties the list and hides the delete action, while updateEmptyMessage
 * shows a request button. The adapters, currentTab, the tasks, emptyText, rootView and actionBar
 * all come from the CallLogFragment superclass.
 */
package app.calllog;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.permission.PermissionHelper;

import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.ViewIds;

import java.util.ArrayList;

/**
 * Fragment that shows the call log entries.
 */
public class CallLogFragment2 extends CallLogFragment {

    /**
     * Does nothing once the fragment is detached from its activity. With the permission granted,
     * it falls back to the superclass message and hides the request button. Without it, it shows
     * the permission text and a button that starts the request.
     */
    @Override
    void updateEmptyMessage() {
        BaseCallActivity activity = (BaseCallActivity) getActivity();
        if (activity == null) {
            return;
        }

        final View requestBtn = rootView.findViewById(ViewIds.permissionRequestBtn);
        // 1005 is the permission code checked before reading the call log
        if (PermissionHelper.arePermissionsGranted(activity, 1005)) {
            super.updateEmptyMessage();
            requestBtn.setVisibility(View.GONE);
        } else {
            // With no empty-text view, the button's visibility and listener stay as they were.
            if (emptyText == null) {
                return;
            }

            emptyText.setText(PermissionHelper.getPermissionHandler(activity).getPermissionMessage(activity, 1005, 3));
            final BaseCallActivity finalActivity = activity;
            activity.findViewById(ViewIds.permissionRequestBtn);
            requestBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionHelper.handlePermissionRequest(finalActivity, 1005, false);
                }
            });
            requestBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty override, so this screen adds no action bar setup of its own.
     */
    @Override
    void initActionBar() {

    }

    /**
     * Reloads on every resume, so a permission granted while the screen was away takes effect on
     * return.
     */
    @Override
    public void onResume() {
        super.onResume();
        initDatabase();
    }

    @Override
    public void onScreenStart() {
        updateList(false);
    }

    /**
     * onlyChanged forces a reload even when the call log tab is not the selected one. Otherwise
     * nothing loads unless that tab is selected.
     */
    @Override
    public void updateList(boolean onlyChanged) {
        // Read before the context check; it is only used in the branch without permission.
        ArrayAdapter listAdapter = adapters[currentTab];
        UniPhoneLog.d(getClass().getSimpleName(), "updateCurrentList()");

        Context context = getContext();
        if (context == null) {
            return;
        }

        if (emptyText != null) {
            updateEmptyMessage();
        }

        if (PermissionHelper.arePermissionsGranted(context, 1005)) {
            if (onlyChanged || actionBar.isSelectedId(ViewIds.Tab_CallLog)) {
                {
                    // Only the all-calls task's status decides whether both tasks are recreated,
                    // so calling again while it runs starts nothing new.
                    if (allCallsTask == null || allCallsTask.getStatus() == AsyncTask.Status.FINISHED) {
                        allCallsTask = new CallLogProviderTask(this, 0);
                        missedCallsTask = new CallLogProviderTask(this, 3);

                        // The task of the visible tab is started first
                        if (currentTab == 0) {
                            ((CallLogProviderTask) allCallsTask).execute();
                            ((CallLogProviderTask) missedCallsTask).execute();
                        } else {
                            ((CallLogProviderTask) missedCallsTask).execute();
                            ((CallLogProviderTask) allCallsTask).execute();
                        }
                    }
                }

                // Runs even when no tasks were started, so switching currentTab still swaps the
                // visible adapter.
                setListAdapter(adapters[currentTab]);
            }
        } else {
            if (listAdapter != null) {
                listAdapter.clear();
            } else {
                ArrayList<CallLogEntry> list = new ArrayList<>();
                CallLogAdapter adapter = new CallLogAdapter(context, list);
                adapters[0] = adapter;
                adapters[1] = adapter;
                setListAdapter(adapter);
            }
            // Without the permission there is nothing to delete
            actionBar.setItemVisibility(ViewIds.Action_Delete, View.GONE);
        }
    }

    /**
     * The empty view is attached after the list is updated, so the list switches to emptyGroup
     * whenever its adapter has no rows.
     */
    private void initDatabase() {
        updateList(false);
        getListView().setEmptyView(emptyGroup);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        UniPhoneMainTabActivity mainTabActivity = (UniPhoneMainTabActivity)
                activity;

        // An already assigned presenter is kept. actionBar must be set before updateList
        // dereferences it, which first happens from onResume, after this callback.
        if (actionBar == null) {
            actionBar = mainTabActivity.getPresenter();
        }
        FeatureManager.getProfile();

        initActionBar();
        initTabs();
        initViews();
    }

    /**
     * Binds index 0 to the all-calls button, marked selected, and index 1 to the missed-calls
     * button, marked unselected. Any other index is skipped and keeps its old slot value. The
     * fragment itself handles tab clicks. A button missing from the layout is stored as null.
     */
    @Override
    void initTabs() {
        BaseCallActivity activity = (BaseCallActivity)
                getActivity();
        if (activity == null) {
            return;
        }
        for (int i = 0; i < tabViews.length; i++) {
            TextView tab = null;
            switch (i) {
                case 0:
                    tab = rootView.findViewById(ViewIds.btn_call_log_all_calls);
                    if (tab != null)
                        tab.setSelected(true);
                    break;
                case 1:
                    tab = rootView.findViewById(ViewIds.btn_call_log_missed_calls);
                    if (tab != null)
                        tab.setSelected(false);
                    break;
                default:
                    continue;
            }
            if (tab != null)
                tab.setOnClickListener(this);

            tabViews[i] = tab;
        }

        androidx.core.content.ContextCompat.getColor(activity, ColorResources.backgroundRippleColor);
        // The default background colour is saved before selectTab(0) runs, which makes the first
        // tab active.
        defaultBackground = androidx.core.content.ContextCompat.getColor(activity, ColorResources.backgroundColor);
        selectTab(0);
    }
}
