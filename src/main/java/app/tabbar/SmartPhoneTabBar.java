/*
 * Phone variant of the tab controller, where page tabs drive the pager and per-page action views
 * sit in a LinearLayout action bar. The bar shows only the views of the selected page. A click on
 * another tab switches the pager page, and any other click goes to the current page's fragment, or
 * to the details activity's fragment when there is no adapter. A detail request starts
 * UniphoneDetailsActivity for a result. In detail mode, a tab result is written into the details
 * activity's intent and handed back. onTabSelected stops the page being left, starts the new one
 * and hides the soft keyboard before it filters the action views.
 */
package app.tabbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.ixsarix.uniphone.MainPagerAdapter;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniphoneDetailsActivity;
import com.ixsarix.uniphone.UniphoneMainSmartPhoneActivity;

public class SmartPhoneTabBar extends TabBarController {
    /**
     * Set only by the details-activity constructor. onTabSelected shows an action view only when
     * its keepVisible equals this flag, so the main screen shows views added with keepVisible
     * false and the details screen shows those added with true.
     */
    private boolean detailMode = false;
    private UniphoneDetailsActivity detailsActivity = null;
    /**
     * When non-null, onBackPressed asks only this fragment and never consults the adapter. It must
     * implement ScreenCallbacks or the cast throws.
     */
    private Fragment pageFragment = null;
    private final LinearLayout tabContainer;

    public SmartPhoneTabBar(UniphoneMainSmartPhoneActivity mainActivity) {
        super(mainActivity);
        // The inherited actionBar view must be a LinearLayout. onTabAdded inserts into it at index
        // 0.
        tabContainer = (LinearLayout) actionBar;
    }

    public SmartPhoneTabBar(UniphoneDetailsActivity detailsActivity) {
        super(detailsActivity);
        detailMode = true;
        this.detailsActivity = detailsActivity;
        tabContainer = (LinearLayout) actionBar;
    }

    @Override
    public void onClick(View tabView) {
        // Is called when a tab or an action view is clicked
        int tabId = indexOfView(tabView);
        // A negative index means the view is an action view, not a tab. A click on the already
        // selected tab is treated the same way and forwarded to the page instead of switching.
        if (tabId < 0 || isSelected(tabId)) {
            // Not another tab: forward the click to the current fragment
            if (adapter != null) {
                // The page fragment must implement ScreenCallbacks. A page that is not created yet
                // gives null and the click is dropped.
                ScreenCallbacks fragment = (ScreenCallbacks) adapter.findFragment(selectedId);
                if (fragment == null) return;
                fragment.onScreenViewCreated(tabView);
            } else if (detailsActivity != null) {
                Fragment fragment = detailsActivity.getFragment();
                if (fragment == null) return;
                ScreenCallbacks callbacks = (ScreenCallbacks) fragment;
                callbacks.onScreenViewCreated(tabView);
            }
        } else {
            // Without a pager a click on another tab is ignored. Passing false makes the page
            // switch without a scroll animation.
            if (pager != null) {
                // Clicked on another tab. Switch page without animation
                pager.setCurrentItem(tabId, false);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // pageFragment takes precedence and its answer is returned as is, even false, so the
        // adapter page is not asked.
        if (pageFragment != null)
            return ((ScreenCallbacks) pageFragment).onScreenBack();
        if (adapter != null) {
            ScreenCallbacks fragment = (ScreenCallbacks) adapter.findFragment(selectedId);
            if (fragment != null) return fragment.onScreenBack();
        }
        return false;
    }

    @Override
    public void onTabSelected(int tabId) {
        // selectedId is left unchanged here. Example: with 3 items, a call with tabId 3 returns
        // before anything is drawn.
        if (tabId >= items.size()) return; // Items not added yet, as when the pager is set
        // Change visibility of tabs and/or tabgroups.
        if (tabId != selectedId) {
            // New tab selected, Deselect previous
            if (selectedId >= 0 && selectedId < items.size())
                items.get(selectedId).getView().setSelected(false);
            // A tabId of -1 only deselects the previous tab.
            if (tabId >= 0)
                items.get(tabId).getView().setSelected(true); // Select the new tab
            if (adapter != null) {
                // The page being left receives onScreenStop and the page being entered receives
                // onScreenStart. Keep this pairing consistent with the tablet variant.
                if (selectedId >= 0) {
                    // Each callback has its own try, so a failure in the old page's onScreenStop
                    // still lets the new page start and the bar redraw.
                    try {
                        ScreenCallbacks fragment = (ScreenCallbacks) adapter.findFragment(selectedId);
                        if (fragment != null) fragment.onScreenStop();
                    } catch(Exception ex) {
                        UniPhoneLog.e("SmartPhoneActionbar", ex.getMessage());
                    }
                }
                if (tabId >= 0) {
                    try {
                        ScreenCallbacks fragment = (ScreenCallbacks) adapter.findFragment(tabId);
                        if (fragment != null) fragment.onScreenStart();
                    } catch(Exception ex) {
                        UniPhoneLog.e("SmartPhoneActionbar", ex.getMessage());
                    }
                }
            }
            // The keyboard is hidden only when the selected tab actually changes.
            Activity activity = getActivity();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = activity.getCurrentFocus();
            if (imm != null && v != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Counts the action views left VISIBLE, which decides whether the whole bar takes space.
        int showCount = 0;
        for (ViewState state: states.values()) {
            // Change visibility of all tabs within the group of the new selected tab
            View v = state.view;
            // Example: in main mode (detailMode false), a view stored for position 1 with
            // keepVisible false gets its stored visibility back when tabId is 1. A keepVisible
            // true view for the same page stays GONE.
            if (state.tabId == tabId && state.keepVisible == detailMode) { // Only views whose keepVisible matches the detail mode
                // The tab is in the selected group. Set visibility
                v.setVisibility(state.visibility);
                if (state.visibility == View.VISIBLE) showCount += 1;
            } else {
                v.setVisibility(View.GONE);
            }
        }
        View layout = actionBar;
        // GONE, not INVISIBLE, so an empty bar takes no layout space.
        if (showCount > 0) layout.setVisibility(View.VISIBLE);
        else layout.setVisibility(View.GONE);
        actionBar.invalidate();
        // Updated last because the stop and start callbacks above read the previous value.
        selectedId = tabId;
    }

    public void setFragment(Fragment fragment) {
        pageFragment = fragment;
    }

    @Override
    public void dispatchTabEvent(int tabId, int resultCode, Bundle bundle) {
        // Routes a tab result to its page, or returns it to the calling activity in detail mode
        if (detailsActivity == null) {
            // indexOfId turns the tab id into the pager position that findFragment expects.
            int position = indexOfId(tabId);
            if (pager == null) return;
            MainPagerAdapter adapter = (MainPagerAdapter) pager.getAdapter();
            if (adapter == null) return;
            ScreenCallbacks fragment = (ScreenCallbacks) adapter.findFragment(position);
            if (fragment == null) return;
            fragment.onScreenResult(resultCode, bundle);
        } else {
            // The details activity's own launching intent is reused as the result, carrying the
            // tab id and bundle under "TabId" and "Arguments". Its back handling is then invoked.
            Intent returnIntent = detailsActivity.getIntent();
            returnIntent.putExtra("TabId", tabId);
            returnIntent.putExtra("Arguments", bundle);
            detailsActivity.setResult(resultCode, returnIntent);
            detailsActivity.onBackPressed();
        }
    }

    @Override
    public void onTabAction(int tabId, int detailView, Bundle bundle) {
        // The phone has no split pane, so an action opens the details activity exactly like an
        // extra.
        onTabExtra(tabId, detailView, bundle);
    }

    @Override
    public void onTabExtra(int tabId, int detailView, Bundle bundle) {
        // Starts the details activity. Request code 4 identifies the returned result
        Intent intent = new Intent(activity, UniphoneDetailsActivity.class);
        intent.putExtra("DetailView", detailView);
        intent.putExtra("Bundle", bundle);
        // SINGLE_TOP makes Android reuse an existing details activity if it is already at the top
        // of the task instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 4 is what the caller must match when the result comes back.
        activity.startActivityForResult(intent, 4);
    }

    @Override
    public void onTabsReset() {
        // If any child is VISIBLE the container is made visible again. It is never hidden here.
        int count = tabContainer.getChildCount();
        for (int ix = 0; ix < count; ix += 1) {
            View view = tabContainer.getChildAt(ix);
            if (view.getVisibility() == View.VISIBLE) {
                // Shows the action bar in case it is hidden
                tabContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onTabAdded(ActionItem tabItem, int tabId, boolean keepVisible) {
        Integer id = tabItem.getId();
        // A known id whose view is no longer in the container has a stale state. That entry is
        // dropped and the view is registered afresh below.
        if (states.containsKey(id)) {
            if (tabContainer.findViewById(id) != null) return true; // Tab is already added
            states.remove(id);
        }
        if (!states.containsKey(id)) {
            // The tab id is converted to a pager position, because ViewState.tabId is compared
            // with selectedId, which holds positions.
            tabId = indexOfId(tabId);
            ViewState group = new ViewState(tabId, tabItem.getView(), keepVisible);
            states.put(id, group);
            // A view for an unselected page starts GONE. A view for the selected page keeps its
            // current visibility until the next onTabSelected.
            if (selectedId != group.tabId)
                group.view.setVisibility(View.GONE);
            if (group.view.getParent() == null)
                tabContainer.addView(group.view, 0);
            group.view.setOnClickListener(this);
            return true;
        }
        return false;
    }

    @Override
    public void onTabUpdate(int tabId, String text, boolean setState) {
    }

    @Override
    public void onTabRemoved(int tabId) {
    }

    @Override
    public void onTabBarReady() {
        // On the phone, both the top tab bar and the action bar start hidden. onTabSelected later
        // shows the action bar when a view of the selected page is visible.
        LinearLayout layout = tabBar;
        if (layout != null) layout.setVisibility(View.GONE);
        tabContainer.setVisibility(View.GONE);
    }

    @Override
    public void onTabChanged(int viewId, int menuId) {
    }

    @Override
    public void onTabBadge(int tabId, int color, int quantity) {
    }

    @Override
    public void onTabEvent(int tabId, int viewId) {
    }

    @Override
    public void onTabsShown() {
        // Drops every action view and its state, so pages must add their views again through
        // onTabAdded.
        tabContainer.removeAllViews();
        tabContainer.setVisibility(View.GONE);
        states.clear();
    }

    @Override
    public void onTabsHidden() {
        tabContainer.setVisibility(View.GONE);
    }

    @Override
    public boolean isTabBarVisible() {
        return false; // No tab bar on top for smart phone
    }
}
