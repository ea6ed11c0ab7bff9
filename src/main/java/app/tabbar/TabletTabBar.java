/*
 * Tablet variant of the tab controller, where each pager page is a FragmentHost that can hold a
 * detail fragment beside its main content. addItem puts tab views into the tab bar and takes the
 * adapter from the pager, and most other calls return early while that adapter is null. Detail
 * fragments come from TabFragments and go into the page's host. Clearing a detail, and setting one
 * through onTabExtra, redraws the action bar when that page is selected. onTabSelected lays the
 * action views out right to left in a RelativeLayout. A page with a detail shows its keepVisible
 * views, and a page without one shows the others. Title, badge and title-resource updates go only
 * to pages that are SplitFragments.
 */
package app.tabbar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ixsarix.uniphone.SplitFragment;
import com.ixsarix.uniphone.TabFragments;
import com.ixsarix.uniphone.MainPagerAdapter;
import com.ixsarix.uniphone.TabletPagerAdapter;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniphoneMainTabletActivity;
import com.ixsarix.uniphone.ViewIds;

public class TabletTabBar extends TabBarController {
    /**
     * The inherited actionBar view must be a RelativeLayout, because onTabSelected positions the
     * action views with RelativeLayout rules.
     */
    private final RelativeLayout tabContainer;
    
    public TabletTabBar(UniphoneMainTabletActivity activity) {
        super(activity);
        tabContainer = (RelativeLayout) actionBar;
    }

    /**
     * Converts the tab id to a position and installs the detail in that page's host. The bar is
     * redrawn only when that position is the selected one.
     */
    private void setTabFragment(int tabId, Fragment fragment) {
        if (adapter == null) return;
        int position = indexOfId(tabId);
        FragmentHost fragmentHost = (FragmentHost) adapter.findFragment(position);

        if (fragmentHost != null) {
            fragmentHost.setFragment(fragment);
            if (position == selectedId) onTabSelected(selectedId);
        }
    }

    /**
     * Returns true also when there is no adapter or the page has no host. Such a page therefore
     * shows its non-keepVisible action views.
     */
    private boolean isTabEmpty(int position) {
        if (adapter != null) {
            FragmentHost fragmentHost = (FragmentHost) adapter.findFragment(position);

            if (fragmentHost != null)
                return (fragmentHost.getFragment() == null);
        }
        return true;
    }

    /**
     * The detail is cleared first and then the bar is redrawn, so visibility reflects the empty
     * state. Any exception from either step is swallowed.
     */
    private void resetTab(int position) {
        if (adapter != null) {
            try {
                FragmentHost fragmentHost = (FragmentHost) adapter.findFragment(position);
                // The redraw runs after the detail is cleared, so visibility is computed from the
                // new detail state.
                if (fragmentHost != null)
                    fragmentHost.setFragment(null);
                if (position == selectedId) onTabSelected(selectedId);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Example: with selectedId 2 and a state for position 2 with keepVisible true, the view shows
     * only while page 2 holds a detail. A state for any other position is never visible.
     */
    private boolean isTabVisible(int selectedId, ViewState state) {
        if (selectedId == state.tabId) {
            if (state.keepVisible) return !isTabEmpty(selectedId);
            else return isTabEmpty(selectedId);
        }
        return false;
    }

    @Override
    public void onTabSelected(int tabId) {
        // The tab has changed, redraw tab layout
        if (tabId >= items.size()) { // Items not added yet
            selectedId = tabId;
            return;
        }
        if (tabId != selectedId) {
            if (selectedId >= 0 && selectedId < items.size())
                items.get(selectedId).getView().setSelected(false);
            Activity activity = getActivity();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = activity.getCurrentFocus();
            if (imm != null && v != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // The selected state is applied even when the tab did not change, so redraw calls keep the
        // tab highlighted.
        if (tabId >= 0)
            items.get(tabId).getView().setSelected(true);
        if (adapter != null) {
            // There is no check for a changed tab here, so a plain redraw with the same id also
            // stops and restarts the current page. A tabId of -1 reaches findFragment inside the
            // try.
            if (selectedId >= 0) {
                try {
                    ScreenCallbacks fragment = (ScreenCallbacks) adapter.findFragment(selectedId);
                    if (fragment != null) fragment.onScreenStop();
                } catch(Exception ex) {
                    UniPhoneLog.e("TabletActionbar", ex.getMessage());
                }
            }
            try {
                ScreenCallbacks fragment = (ScreenCallbacks) adapter.findFragment(tabId);
                if (fragment != null) fragment.onScreenStart();
            } catch(Exception ex) {
                UniPhoneLog.e("TabletActionbar", ex.getMessage());
            }
        }

        // Change layout of visible tabs
        View prevView = null;
        View firstView = null;
        int showCount = 0;
        for (ViewState state: states.values()) {
            // Change visibility of all tabs within the group of the new selected tab
            View view = state.view;
            if (isTabVisible(tabId, state)) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // A view without layout params is not positioned but still gets its visibility
                // below.
                if (layoutParams != null) {
                    if (firstView == null) {
                        // First element is always right aligned
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        firstView = view;
                        prevView = firstView;
                    }
                    else if (state.keepVisible) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        // Align former tab to current one
                        RelativeLayout.LayoutParams prevParams = (RelativeLayout.LayoutParams) prevView.getLayoutParams();
                        prevParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        prevParams.addRule(RelativeLayout.LEFT_OF, view.getId());
                        prevView.setLayoutParams(prevParams);
                        prevView = view;
                    } else {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        layoutParams.addRule(RelativeLayout.LEFT_OF, firstView.getId());
                        firstView = view;
                    }
                    view.setLayoutParams(layoutParams);
                }
                view.setVisibility(state.visibility);
                if (state.visibility == View.VISIBLE) showCount += 1;
            } else {
                view.setVisibility(View.GONE);
            }
        }
        View layout = actionBar;
        if (showCount > 0) layout.setVisibility(View.VISIBLE);
        else layout.setVisibility(View.INVISIBLE);
        actionBar.invalidate();

        selectedId = tabId;
    }

    @Override
    public void dispatchTabEvent(int tabId, int resultCode, Bundle extra) {
        // Same routing as the phone's main mode: the tab id becomes a position and the result goes
        // to that page's ScreenCallbacks.
        int position = indexOfId(tabId);
        if (pager == null) return;
        MainPagerAdapter adapter = (MainPagerAdapter) pager.getAdapter();
        if (adapter == null) return;
        ScreenCallbacks fragment = (ScreenCallbacks) adapter.findFragment(position);
        if (fragment == null) return;
        fragment.onScreenResult(resultCode, extra);
    }

    @Override
    public void onTabAction(int tabId, int viewId, Bundle bundle) {
        // Builds a detail fragment for viewId and puts it in the page host. The bar is not redrawn
        // here. onTabExtra goes through setTabFragment, which redraws when the page is selected.
        if (adapter == null) return;
        int position = indexOfId(tabId);
        Fragment fragment = TabFragments.createFragment(viewId);
        fragment.setArguments(bundle);
        FragmentHost fragmentHost = (FragmentHost) adapter.findFragment(position);
        if (fragmentHost != null)
            fragmentHost.setFragment(fragment);
    }

    @Override
    public void onTabsReset() {
        int count = tabContainer.getChildCount();
        for (int ix = 0; ix < count; ix += 1) {
            View view = tabContainer.getChildAt(ix);
            if (view.getVisibility() == View.VISIBLE) {
                // Shows the actionbar in case it is hidden
                tabContainer.setVisibility(View.VISIBLE);
                // One visible child is enough to show the container, so the scan stops.
                break;
            }
        }
    }

    @Override
    public boolean onTabAdded(ActionItem tabItem, int tabId, boolean keepVisible) {
        Integer id = tabItem.getId();
        // A duplicate id returns false and leaves the existing state untouched. The phone variant
        // instead replaces a stale entry.
        if (!states.containsKey(id)) {
            tabId = indexOfId(tabId);
            ViewState group = new ViewState(tabId, tabItem.getView(), keepVisible);
            states.put(id, group);
            // For the selected page only an invalidate is requested. Its visibility and position
            // are applied by the next onTabSelected.
            if (selectedId == group.tabId)
                actionBar.invalidate();
            else
                group.view.setVisibility(View.GONE);
            if (group.view.getParent() == null)
                tabContainer.addView(group.view);
            group.view.setOnClickListener(this);
            return true;
        }
        return false;
    }

    @Override
    public void onTabUpdate(int tabId, String text, boolean setState) {
        if (adapter == null) return;
        // Only SplitFragment pages have a detail title. For other pages the text is ignored.
        Fragment fragment = adapter.findFragment(indexOfId(tabId));
        if (fragment instanceof SplitFragment) {
            SplitFragment splitFragment = (SplitFragment) fragment;
            splitFragment.setDetailTitleText(text, setState);
        }
    }

    @Override
    public void onTabRemoved(int tabId) {
        // Removing a tab clears the detail of that page and redraws if it is selected.
        clearTab(indexOfId(tabId));
    }

    @Override
    public void onTabBarReady() {
        // If the activity has a custom top bar, only that bar is hidden and the tab bar and action
        // bar are left as they are.
        View view = activity.findViewById(ViewIds.customTopBar);
        if (view == null) {
            // No custom top bar, hide the tab bar and the action bar
            View layout = tabBar;
            if (layout != null) layout.setVisibility(View.GONE);
            tabContainer.setVisibility(View.GONE);
        } else view.setVisibility(View.GONE);
    }

    @Override
    public void onTabChanged(int selectedTab, int tabId) {
        if (adapter == null) return;
        int position = indexOfId(tabId);
        Fragment fragment = adapter.findFragment(position);
        if (fragment instanceof SplitFragment) {
            // A SplitFragment page is used through FragmentHost here, so it must implement that
            // interface. The inner tab is selected and the page made visible.
            FragmentHost splitFragment = (FragmentHost) fragment;
            splitFragment.selectTab(selectedTab);
            splitFragment.setVisible(true);
        }
        // Redraws for the current selection, which may differ from the page that was just changed.
        onTabSelected(selectedId); // Redraw TabBar
    }

    @Override
    public void onTabExtra(int tabId, int fragmentType, Bundle extra) {
        Fragment fragment = TabFragments.createFragment(fragmentType);
        fragment.setArguments(extra);
        setTabFragment(tabId, fragment);
    }

    @Override
    public boolean onBackPressed() {
        // If the fragment is a FragmentHost showing a detailed view, close that view
        if (adapter == null) return false;
        // The page's own onScreenBack runs first. Only when it declines is an open detail closed,
        // followed by a redraw so the non-detail action views come back.
        ScreenCallbacks fragment = (ScreenCallbacks) adapter.findFragment(selectedId);
        if (fragment != null && fragment.onScreenBack()) return true;
        if (fragment instanceof FragmentHost) {
            FragmentHost fragmentHost = (FragmentHost) fragment;
            if (fragmentHost.getFragment() != null) {
                fragmentHost.setFragment(null);
                onTabSelected(selectedId);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View tabView) {
        // Is called when a tab or an action view is clicked.
        int position = indexOfView(tabView);
        // Clicking the selected tab clears its detail. It then passes the current, unchanged
        // configuration to the activity's onConfigurationChanged, re-running its configuration
        // handling.
        if (isSelected(position)) {
            // The current tab position
            resetTab(position); // Reset the detailed view
            activity.onConfigurationChanged(activity.getResources().getConfiguration());
        } else if (position < 0) {
            // Not a tab: forward the click to the current fragment
            if (adapter != null) {
                ScreenCallbacks fragment = (ScreenCallbacks) adapter.findFragment(selectedId);
                // Action-view clicks reach the selected page's ScreenCallbacks, and are dropped
                // when that page is not created.
                if (fragment != null) fragment.onScreenViewCreated(tabView);
            }
        } else if (pager != null)
            // Clicked on another tab. Switch page without animation
            pager.setCurrentItem(position, false);
    }

    @Override
    public boolean isTabBarVisible() {
        return true;
    }

    @Override
    public void onTabBadge(int tabId, int color, int quantity) {
        if (adapter == null) return;
        Fragment fragment = adapter.findFragment(indexOfId(tabId));
        if (fragment instanceof SplitFragment)
            ((SplitFragment) fragment).setDetailTitleQuantity(color, quantity);
    }

    @Override
    public void onTabEvent(int tabId, int detailId) {
        if (adapter == null) return;
        Fragment fragment = adapter.findFragment(indexOfId(tabId));
        if (fragment instanceof SplitFragment) {
            SplitFragment splitFragment = (SplitFragment) fragment;
            splitFragment.setDetailTitleResId(detailId);
        }
    }

    @Override
    public void onTabsShown() {
        // Unlike the phone variant, the container's visibility is left unchanged here.
        tabContainer.removeAllViews();
        states.clear();
    }

    @Override
    public void onTabsHidden() {
        tabContainer.setVisibility(View.GONE);
    }

    @Override
    public void showTabBar() {
        // Mirrors onTabBarReady: either the custom top bar or the tab bar and action bar are made
        // visible again.
        View view = activity.findViewById(ViewIds.customTopBar);
        if (view == null) {
            View layout = tabBar;
            if (layout != null) layout.setVisibility(View.VISIBLE);
            tabContainer.setVisibility(View.VISIBLE);
        }
        else view.setVisibility(View.VISIBLE);
    }

    /**
     * Public counterpart of resetTab that lets exceptions through.
     */
    public void clearTab(int position) {
        if (adapter != null) {
            FragmentHost fragmentHost = (FragmentHost) adapter.findFragment(position);
            if (fragmentHost != null)
                fragmentHost.setFragment(null);
            if (position == selectedId) onTabSelected(selectedId);
        }
    }

    @Override
    public boolean addItem(ActionItem item, int position, float weight) {
        // Needs both the tab bar and the pager. Otherwise the item is not recorded and false is
        // returned.
        if (tabBar == null || pager == null) {
            return false;
        }
        View view = item.getView();
        view.setOnClickListener(this);
        tabBar.addView(view);
        items.add(item);
        // The adapter is refreshed from the pager on each add and must be a TabletPagerAdapter.
        adapter = (TabletPagerAdapter) pager.getAdapter();
        if (adapter != null)
            adapter.addItem(position);
        // With one item the bars are hidden through onTabBarReady. Adding a second item shows them
        // through showTabBar.
        if (items.size() > 1)
            showTabBar();
        else
            onTabBarReady();
        return true;
    }
}
