/*
 * Compound keypad key that reads its main text, sub text and optional sub image from XML
 * attributes and inflates its children into itself. Whether a sub image is set decides which child
 * layout is inflated, and the main text view is looked up only after that layout is in place.
 */
package com.ixsarix.uniphone.keys;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StyleableResources;
import com.ixsarix.uniphone.ViewIds;

public class KeypadButton extends LinearLayout {

    public KeypadButton(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.applyAttributes(context,attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        String keyText;
        String subText;
        Drawable subImage;
        // The typed array is recycled in finally, so it is released even if a read throws. The
        // three values are read into locals before that happens.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableResources.KeypadButton);
        try {
            keyText = typedArray.getString(StyleableResources.KeypadButton_KeyText);
            subText = typedArray.getString(StyleableResources.KeypadButton_SubText);
            subImage = typedArray.getDrawable(StyleableResources.KeypadButton_SubImage);
        } finally {
            typedArray.recycle();
        }

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Without a sub image, the text layout is used and its text view is null-checked. The
        // image layout's image view is used without a check.
        if (subImage == null) {
            layoutInflater.inflate(LayoutIds.keypad_numpad_subitem, this);
            TextView view = (TextView) findViewById(ViewIds.subkeys);
            if (view != null)
                view.setText(subText);
        } else {
            layoutInflater.inflate(LayoutIds.keypad_numpad_subimage, this);
            ImageView view = (ImageView) findViewById(ViewIds.subkeyimage);
            view.setImageDrawable(subImage);
        }

        // Both layouts must contain this view, because it is used without a null check.
        TextView view = (TextView) findViewById(ViewIds.keyname);
        view.setText(keyText);
    }

}
