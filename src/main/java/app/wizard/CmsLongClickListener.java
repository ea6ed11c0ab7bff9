package app.wizard;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.dialog.MaterialDialog;
import app.list.ListDialog;
import app.list.ListItem;

import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.DrawableIds;
import com.ixsarix.uniphone.DrawableRes;

/**
 * Long-press handler that lets the user choose a CMS environment. The names and URLs arrays must
 * have the same length, because the selected index is used in both.
 */
class CmsLongClickListener implements View.OnLongClickListener {
    final WelcomeFragment fragment;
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
        // Each item is tagged with its array index, and the selection listener reads it back to
        // look up the URL.
        ListDialog listDialog = new ListDialog(new CmsSelectListener(this));
        for (int index = 0; index < names.length; index++) {
            String name = names[index];

            ListItem listItem = new ListItem.ListItemBuilder(context)
                    .title(name)
                    .icon((index == 0) ? DrawableIds.ic_launcher : DrawableRes.ic_debug_24dp)
                    .background(androidx.core.content.a_2.d(context, ColorResources.windowBackground))
                    .tag(index)
                    .build();

            listDialog.addItem(listItem);
        }

        MaterialDialog.DialogBuilder dialog = new MaterialDialog.DialogBuilder(context)
                .backgroundColor(ColorResources.backgroundColor)
                .title("CMS")
                .contentColor(ColorResources.backgroundContentColor)
                .secondaryContentColor(ColorResources.backgroundContentColor)
                .adapter(listDialog, null);

        dialog.show();

        // Returns true to consume the long press, so no normal click follows it.
        return true;
    }
}
