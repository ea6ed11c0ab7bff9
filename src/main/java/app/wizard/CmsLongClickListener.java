/*
 * Shows a "CMS" list dialog when the version label is long-pressed, with one row per entry in
 * names. Row selection is handed to a CmsSelectListener, which reads this object's fields back to
 * apply the choice.
 */
package app.wizard;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;

import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.DrawableIds;
import com.ixsarix.uniphone.DrawableRes;

class CmsLongClickListener implements View.OnLongClickListener {
    final WelcomeFragment fragment;
    /**
     * Parallel to names, so the URL at an index belongs to the name at the same index.
     * WelcomeFragment installs this listener only when both arrays have the same length.
     */
    final String[] urls;
    final TextView versionView;
    final String[] names;
    final Context context;

    CmsLongClickListener(final WelcomeFragment fragment, final String[] urls, final TextView versionView, String[] names, Context context) {
        this.fragment = fragment;
        this.urls = urls;
        this.versionView = versionView;
        this.names = names;
        this.context = context;
    }

    @Override
    public boolean onLongClick(View view) {
        // The callback gets this listener so that, after a row is picked, it can reach urls,
        // names, the fragment and versionView.
        MaterialSimpleListAdapter listDialog = new MaterialSimpleListAdapter(new CmsSelectListener(this));
        for (int index = 0; index < names.length; index++) {
            String name = names[index];

            // The tag holds the array index, which the callback later uses to index urls and
            // names. Row 0 gets the launcher icon and every later row gets the debug icon.
            MaterialSimpleListItem listItem = new MaterialSimpleListItem.Builder(context)
                    .content(name)
                    .icon((index == 0) ? DrawableIds.ic_launcher : DrawableRes.ic_debug_24dp)
                    .backgroundColor(androidx.core.content.ContextCompat.getColor(context, ColorResources.windowBackground))
                    .tag(index)
                    .build();

            listDialog.add(listItem);
        }

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context)
                .backgroundColorRes(ColorResources.backgroundColor)
                .title("CMS")
                .titleColorRes(ColorResources.backgroundContentColor)
                .contentColorRes(ColorResources.backgroundContentColor)
                .adapter(listDialog, null);

        dialog.show();

        // Returning true marks the long press as consumed.
        return true;
    }
}
