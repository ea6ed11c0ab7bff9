package app.keypad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One key of the keypad grid. getKeyType returns a KeypadKeyType value, used as the grid's view
 * type so recycled views keep their layout.
 */
public interface KeyView {
    String getKey();

    int getKeyType();

    /**
     * convertView is a recycled view of the same key type, or null when there is none to reuse.
     */
    View getView(Context context, View convertView, ViewGroup parent);
}
