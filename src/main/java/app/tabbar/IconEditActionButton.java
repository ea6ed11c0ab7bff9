/*
 * Action button that pairs an icon and label with an editable text field which can be shown or
 * hidden in place. Focus on the field drives the soft keyboard: gaining focus forces it open and
 * losing focus hides it. setFieldVisible(true) shows the field and requests focus, which is what
 * raises the keyboard. Text, watchers and visibility queries act on the field, while setVisibility
 * acts on the whole view.
 */
package app.tabbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.ViewIds;

public class IconEditActionButton implements EditableActionItem {
    private final View view;
    private final ImageView icon;
    private final TextView text;
    private final EditText editText;
    private int type;

    @SuppressLint("InflateParams")
    public IconEditActionButton(Activity a, int id, int drawable, int description, int hint, int menuDescription) {
        Resources res = a.getResources();
        // Inflated without a parent, so layout parameters are set explicitly on the next line.
        view = a.getLayoutInflater().inflate(LayoutIds.actionbutton_icon_textedit, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        icon = view.findViewById(android.R.id.icon);
        icon.setImageResource(drawable);

        type = description;
        text = view.findViewById(ViewIds.textView);
        text.setText(description);

        editText = view.findViewById(ViewIds.editView);
        // The hint is a string resource id, applied through the int overload.
        editText.setHint(hint);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // If no input method service is returned, the focus change has no further effect.
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    if (hasFocus) {
                        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden, which
                        // the lost-focus branch does.
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    } else {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        });
        // Resolved from a resource here, whereas update sets a string directly.
        view.setContentDescription(res.getString(menuDescription));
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
        // Only VISIBLE counts; an INVISIBLE field reports false.
        return editText.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setFieldVisible(boolean value) {
        if (value) {
            editText.setVisibility(View.VISIBLE);
            // If the field takes focus, the listener above opens the keyboard.
            editText.requestFocus();
        } else {
            // This only sets GONE; in this class the keyboard is closed solely by the focus
            // listener.
            editText.setVisibility(View.GONE);
        }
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
    public View getEditText() {
        return editText;
    }

    @Override
    public void update(int drawable, int description, String menuDescription) {
        icon.setImageResource(drawable);
        // type follows the new label resource, as in the constructor.
        type = description;
        text.setText(description);
        view.setContentDescription(menuDescription);
    }

    @Override
    public void addTextWatcher(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

}
