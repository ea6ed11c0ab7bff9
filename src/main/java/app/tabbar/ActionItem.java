/*
 * Common contract for bar buttons: view, id, visibility, badge and relabeling.
 */
package app.tabbar;

import android.view.View;

public interface ActionItem {
    int getType();

    void setVisibility(int newVisibility);

    View getView();

    int getId();

    void setBadge(int mode, int count);

    void update(int drawable, int description, String menuDescription);

}
