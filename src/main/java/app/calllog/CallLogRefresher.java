package app.calllog;

import app.tabbar.ScreenCallbacks;

/**
 * Lets the call list be reloaded.
 */
public interface CallLogRefresher extends ScreenCallbacks {
    /**
     * A true value asks for a reload even when the call log tab is not the selected one.
     */
    void updateList(boolean onlyChanged);
}
