/*
 * Pairs a tab id with a view, a keep-visible flag and that view's requested visibility.
 */
package app.tabbar;

import android.view.View;

class ViewState {
    public final int tabId;
    public final View view;
    public final boolean keepVisible;
    public int visibility;

    ViewState(int id, View v, boolean keep) {
        this.tabId = id;
        this.view = v;
        if (v != null)
            this.visibility = v.getVisibility();
        this.keepVisible = keep;
    }
}
