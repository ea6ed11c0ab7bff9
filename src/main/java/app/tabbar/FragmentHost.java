/*
 * Screen callbacks plus fragment access, visibility and tab selection.
 */
package app.tabbar;

import androidx.fragment.app.Fragment;

public interface FragmentHost extends ScreenCallbacks {
    void setFragment(Fragment f);
    void setVisible(boolean value);
    Fragment getFragment();
    void selectTab(int childId);
}
