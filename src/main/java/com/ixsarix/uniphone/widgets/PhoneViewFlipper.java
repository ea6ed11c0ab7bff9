/*
 * Lets callers address flipper children by integer keys instead of positions. addKeyedView records
 * the index each appended child gets. The lookup and display methods map a key back to that index.
 */
package com.ixsarix.uniphone.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import com.ixsarix.uniphone.UniPhoneLog;

import java.util.HashMap;

public class PhoneViewFlipper extends ViewFlipper {
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, Integer> indexByKey = new HashMap<Integer, Integer>();

    public PhoneViewFlipper(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void addKeyedView(final int key, final View child) {
        super.addView(child);
        // The stored index is the child count minus one just after appending; for example, the
        // third child added is stored as 2.
        indexByKey.put(key, super.getChildCount() - 1);
    }

    public View getKeyedView(final int key) {
        // Negative keys give null. A key that was never added gives a null index, which throws
        // when unboxed to an int.
        if (key >= 0) {
            return super.getChildAt(indexByKey.get(key));
        }
        return null;
    }

    public boolean hasKeyedView(final int key) {
        return indexByKey.get(key) != null;
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (final IllegalArgumentException e) {
            stopFlipping();
            UniPhoneLog.d("PhoneViewFlipper", "Stopped a viewFlipper crash");
        }
    }

    public void setDisplayedView(final int key) {
        super.setDisplayedChild(indexByKey.get(key));
    }
}
