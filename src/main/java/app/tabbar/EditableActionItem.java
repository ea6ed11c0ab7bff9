package app.tabbar;

import android.text.TextWatcher;
import android.view.View;

/**
 * Action item with a text field; setFieldVisible shows or hides that field.
 */
public interface EditableActionItem extends ActionItem {

    void setText(CharSequence text);

    String getText();

    boolean isVisible();

    void setFieldVisible(boolean value);

    void addTextWatcher(TextWatcher textWatcher);

    /**
     * Returns the field itself, for focus and keyboard handling.
     */
    View getEditText();
}
