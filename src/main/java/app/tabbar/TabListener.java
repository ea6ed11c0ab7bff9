package app.tabbar;

import android.os.Bundle;

/** The Callbacks Interface for the Tabs that implements operations on the custom TabBar
 * 
 */
public interface TabListener {
    /**
     * id is a tab or action id; state is defined by the implementer.
     */
    void onTabEvent(int id, int state);

    void onTabUpdate(int childId, String label, boolean visible);

    /**
     * childId is the id passed to addItem.
     */
    void onTabRemoved(int childId);

    void onTabChanged(int id, int highlight);

    void onTabExtra(int id, int mode, Bundle extra);

    /**
     * Same mode and count rules as ActionItem.setBadge.
     */
    void onTabBadge(int id, int mode, int count);

    void onTabAction(int id, int mode, Bundle extra);
}
