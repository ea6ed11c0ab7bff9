/*
 * Wraps an inflated icon-plus-label layout as an ActionItem, keeping references to the icon, label
 * and badge views found in it. The constructor sets the icon, label, content description and view
 * id; update later replaces the first three. The view's id doubles as the item id, and the label
 * resource doubles as the item type.
 */
package app.tabbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.ViewIds;

public class IconActionButton implements ActionItem {
    private final View view;
    private final ImageView icon;
    private final TextView text;
    private final TextView badge;
    private int type;

    @SuppressLint({"InflateParams"})
    public IconActionButton(Activity a, int id, int drawable, int description, int menuDescription) {
        // Inflated with no parent, so the layout root's own layout parameters are dropped; the
        // next line supplies wrap width, full height and weight 1.
        view = a.getLayoutInflater().inflate(LayoutIds.actionbutton_icon, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        badge = view.findViewById(ViewIds.newBadge);
        icon = view.findViewById(android.R.id.icon);
        icon.setImageResource(drawable);
        type = description;
        text = view.findViewById(ViewIds.textView);
        text.setText(description);

        // The constructor resolves a description resource to a string, whereas update takes a
        // ready string.
        view.setContentDescription(a.getString(menuDescription));
        view.setId(id);
    }

    public IconActionButton(Activity a, TabSpec spec) {
        this(a, spec.id, spec.iconRes, spec.textRes, spec.contentDescRes);
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public int getId() {
        return view.getId();
    }

    @Override
    public void setBadge(int mode, int count) {
        // the badge is updated on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // A zero count hides the badge but keeps its space (INVISIBLE, not GONE); any
                // other count, negatives included, is shown.
                if (count == 0) {
                    badge.setVisibility(View.INVISIBLE);
                } else {
                    badge.setText(String.valueOf(count));
                    // mode is used as a plurals resource id. count picks the plural form and fills
                    // the format, so count 3 gives getQuantityString(mode, 3, 3).
                    badge.setContentDescription(getView().getResources().getQuantityString(mode, count, count));
                    badge.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void update(int drawable, int description, String menuDescription) {
        type = description;
        text.setText(description);
        icon.setImageResource(drawable);
        view.setContentDescription(menuDescription);
    }

}
