/*
 * Abstract base for checkable layouts. Subclasses must assign container and textView and set the
 * toggle flag and the on and off text resource ids before the state methods are used.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

abstract public class ToggleLayout extends RelativeLayout implements Checkable {

    RelativeLayout container;
    TextView textView;
    boolean toggleable = false, checked = false;
    int textOnRes = 0, textOffRes = 0;


    public ToggleLayout(final Context context,final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(final boolean check) {
        // Calls are ignored unless toggleable, and the text is swapped only when the state
        // actually changes.
        if (toggleable) {
            if ( checked != check ) {
                textView.setText(check ? textOnRes : textOffRes);
                checked = check;
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Forwards to container, so a subclass must assign it before setEnabled is first called.
        container.setEnabled(enabled);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
