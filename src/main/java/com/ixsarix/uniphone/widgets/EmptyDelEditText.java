/*
 * Hands a delete key pressed on an empty field to a registered listener, whose return value
 * becomes the key's result. Deletes are caught on two paths: hardware key presses through
 * onKeyDown, and key events an input method sends through the wrapped input connection. Both paths
 * apply the same test: a DEL key-down, a listener set, and text of length zero. Any other event
 * goes on to the normal handling.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

public class EmptyDelEditText extends AppCompatEditText {
    private OnEmptyDelListener emptyDelListener;

    public EmptyDelEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
        final InputConnection connection = super.onCreateInputConnection(outAttrs);
        // With no connection from the superclass, nothing is wrapped, so input method deletes get
        // only the default handling.
        if (connection == null) {
            return null;
        }
        return new EmptyDelInputConnection(connection, true);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // When the test holds, the listener's result is returned in place of calling super, so the
        // key does not reach the field.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            final Editable textEditable = getText();
            if (emptyDelListener != null && textEditable != null && textEditable.length() == 0) {
                return emptyDelListener.onEmptyDel(this);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setOnEmptyDelListener(final OnEmptyDelListener emptyDelListener) {
        this.emptyDelListener = emptyDelListener;
    }

    private class EmptyDelInputConnection extends InputConnectionWrapper {

        EmptyDelInputConnection(final InputConnection target, final boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(final KeyEvent event) {
            // Input methods often deliver delete through the connection instead of onKeyDown, so
            // the same empty-field check is repeated here.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                final Editable textEditable = EmptyDelEditText.this.getText();
                if (emptyDelListener != null && textEditable != null && textEditable.length() == 0) {
                    return emptyDelListener.onEmptyDel(EmptyDelEditText.this);
                }
            }
            return super.sendKeyEvent(event);
        }
    }

    public interface OnEmptyDelListener {
        boolean onEmptyDel(EmptyDelEditText emptyDelEditText);
    }
}
