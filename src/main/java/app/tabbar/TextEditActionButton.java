/*
 * Editable item made of one inflated field with no icon or label, identified through the outer
 * view's id. Its content description comes from a resource at construction and is replaced by a
 * plain string through update, while the type stays fixed. Text, watchers and visibility queries
 * go to the inner field; setVisibility acts on the whole view.
 */
package app.tabbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.ViewIds;

/**
 * Editable action item that is only a text field; setFieldVisible toggles the field's visibility, not
 * focus.
 */
public class TextEditActionButton implements EditableActionItem {
    private final View view;
    private final int type;
    private final EditText editText;

    @SuppressLint("InflateParams")
    public TextEditActionButton(Activity a, int id, int description) {
        Resources res = a.getResources();
        view = a.getLayoutInflater().inflate(LayoutIds.actionbutton_textedit, null);
        // Layout params are set here because the inflate call passes no parent.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        editText = view.findViewById(ViewIds.editView);
        type = description;
        view.setContentDescription(res.getString(description));
        view.setId(id);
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
    public void setText(CharSequence text) {
        editText.setText(text);
    }

    @Override
    public String getText() {
        return editText.getText().toString();
    }

    @Override
    public boolean isVisible() {
        // Any state other than GONE counts, so an INVISIBLE field reports true, unlike
        // IconEditActionButton.
        return editText.getVisibility() != View.GONE;
    }

    @Override
    public void setFieldVisible(boolean value) {
        editText.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    @Override
    public TextView getEditText() {
        return editText;
    }

    @Override
    public void addTextWatcher(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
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
        // NA
    }

    @Override
    public void update(int icon, int description, String cDesc) {
        // icon and description are ignored; only the content description changes.
        view.setContentDescription(cDesc);
    }

}
