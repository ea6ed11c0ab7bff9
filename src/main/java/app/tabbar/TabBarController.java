/*
 * Keeps the state of a custom tab bar: a row of ActionItem views laid out by weight, a ViewPager2
 * whose adapter receives a fragment id per item, and the selected tab. Each addItem call appends a
 * view to the bar and passes its fragment id to the adapter. Subclasses handle selection through
 * onTabSelected, which is called from setPager, onPageSelected and setItemVisibility, and they
 * also supply onClick. Only the main-tab constructor looks up the bar and pager; without them
 * addItem refuses items.
 */
package app.tabbar;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.ixsarix.uniphone.MainPagerAdapter;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniphoneDetailsActivity;
import com.ixsarix.uniphone.ViewIds;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** abstract class to handle the operations of the custom tabbar 
* @See {@link UniphoneDetailsActivity} and {@link UniPhoneMainTabActivity}
*
*/
public abstract class TabBarController implements TabBarHost, TabListener, View.OnClickListener {

    final FragmentActivity activity;

    ViewPager2 pager = null;
    MainPagerAdapter adapter = null;
    LinearLayout tabBar = null;
    final View actionBar;

    /**
     * -1 means no selection, and clearItems resets it to that. isSelected compares it with an item
     * index, while setItemVisibility and onItemChanged compare it with a ViewState tab id.
     */
    int selectedId = -1;
    final ArrayList<ActionItem> items = new ArrayList<>();
    /**
     * Keyed by item id; each entry ties an item to a view whose shown visibility depends on tab
     * selection.
     */
    LinkedHashMap<Integer, ViewState> states = new LinkedHashMap<>();

    // for UniphoneDetailsActivity
    TabBarController(UniphoneDetailsActivity a) {
        activity = a;
        actionBar = a.findViewById(ViewIds.customActionBar);
        a.getSupportFragmentManager();
    }

    TabBarController(UniPhoneMainTabActivity a) {
        activity = a;
        tabBar = a.findViewById(ViewIds.customTabBar);
        actionBar = a.findViewById(ViewIds.customActionBar);
        pager = a.findViewById(ViewIds.pager);
        a.getSupportFragmentManager();
    }

    abstract public void onTabSelected(int index);

    public void setBadge(int id, int mode, int count) {
        int i = indexOfId(id);
        if (i >= 0)
            items.get(i).setBadge(mode, count);
    }

    public void setTabBarHidden(boolean hidden) {
        if (tabBar != null) {
            // INVISIBLE keeps the bar's space in the layout, unlike the GONE that addItem uses for
            // a single item.
            tabBar.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void setPager(ViewPager2 newViewPager) {
        pager = newViewPager;
        if (pager != null) {
            adapter = (MainPagerAdapter) pager.getAdapter();
            // Reports the pager's current item as selected right away; a null pager leaves the
            // previous adapter in place.
            onTabSelected(pager.getCurrentItem());
        }
    }

    public void showTabBar() {
        if (tabBar != null)
            tabBar.setVisibility(View.VISIBLE);
    }

    abstract public void onTabBarReady();

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public boolean addItem(ActionItem item, int fragmentId, float size) {
        // Returns false without touching anything when the bar or pager is missing, as under the
        // details-activity constructor.
        if (tabBar == null || pager == null) {
            return false;
        }
        View v = item.getView();
        v.setOnClickListener(this);
        // Replaces the button's own params with full width and the caller's size as weight.
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, size));

        tabBar.addView(v);
        items.add(item);
        float total = 0;
        // Sizes 1, 1, 2 give weight sums 1, 2, 4; the first item sets the sum instead of adding,
        // discarding any sum left from before clearItems.
        if (items.size() == 1)
            total = size;
        else
            total = tabBar.getWeightSum() + size;
        tabBar.setWeightSum(total);

        // Pager View
        adapter = (MainPagerAdapter) pager.getAdapter();

        if (adapter != null) {
            adapter.addItem(fragmentId);
        }
        // A single item hides the bar with GONE; from the second item on, the bar is shown.
        if (items.size() > 1) {
            tabBar.setVisibility(View.VISIBLE);
        } else {
            tabBar.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public boolean isSelectedId(int idFilter) {
        // An unknown id maps to -1, which matches only while nothing is selected.
        return isSelected(indexOfId(idFilter));
    }

    public int indexOfId(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id)
                return i;
        }
        return -1;
    }

    @Override
    public void clearItems() {
        // onTabsShown runs before views and items are removed.
        onTabsShown();
        if (tabBar != null) {
            tabBar.removeAllViews();
        }
        items.clear();
        selectedId = -1;
        if (pager != null) {
            adapter = (MainPagerAdapter) pager.getAdapter();
            if (adapter != null)
                adapter.clearItems();
        }
    }

    public ActionItem getItem(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        } else {
            return items.get(index);
        }
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public void setItemVisibility(int id, int visibility) {
        if (states.containsKey(id)) {
            ViewState s = states.get(id);
            if (s == null)  return;
            s.visibility = visibility;
            // The requested visibility is applied only to the selected tab's view, which is then
            // re-announced through onTabSelected; other views are forced GONE while their state
            // keeps the request.
            if (selectedId == s.tabId) {
                s.view.setVisibility(visibility);
                onTabSelected(s.tabId);
            } else {
                s.view.setVisibility(View.GONE);
            }
        }
    }

    public boolean isSelected(int index) {
        return (index == selectedId);
    }

    public int indexOfView(View v) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == v.getId())
                return i;
        }
        return -1;
    }

    @Override
    public void onPageSelected(int position) {
        position = indexOfId(position);     // position is really a tab id
        if (pager != null) {
            // setCurrentItem runs only when the mapped index is not already selected, and without
            // smooth scrolling.
            if (!isSelected(position))
                pager.setCurrentItem(position, false);
        }
        onTabSelected(position);
    }

    @Override
    public void onItemChanged(ActionItem item, boolean start) {
        // Items with no state entry, or tied to an unselected tab, cause no relayout.
        ViewState s = states.get(item.getId());
        if (s != null && s.tabId == selectedId) {
            actionBar.invalidate();
            actionBar.requestLayout();
        }
    }

}
