/*
 * Contract a tab host offers: adding items with a pager child and weight, selection queries, tab
 * lifecycle notifications, event dispatch, item visibility and back handling, on top of
 * TabListener callbacks.
 */
package app.tabbar;

import android.app.Activity;
import android.os.Bundle;

public interface TabBarHost extends TabListener {
    boolean addItem(ActionItem item, int childId, float size);

    Activity getActivity();

    boolean onTabAdded(ActionItem item, int id, boolean start);

    boolean isSelectedId(int idFilter);

    void onTabsHidden();

    void dispatchTabEvent(int id, int state, Bundle extra);

    void clearItems();

    void onTabsReset();

    void onTabsShown();

    void onItemChanged(ActionItem item, boolean start);

    void onPageSelected(int i);

    void setItemVisibility(int id, int towhat);

    boolean onBackPressed();

    boolean isTabBarVisible();

}
