/*
 * A checked text view that takes its typeface from the XML fontName attribute. When that attribute
 * is empty, it uses the feature profile's font for the current style, and it loads the chosen font
 * through FontLoader.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.StyleableResources;
import com.ixsarix.uniphone.UniPhoneLog;
import fonts.FontLoader;

public class UniphoneCheckedTextView extends AppCompatCheckedTextView {


    public UniphoneCheckedTextView(final Context context, final AttributeSet attrs) {
        super(context,attrs);

        if(!isInEditMode())
            initAttributes(context,attrs);
    }

    private void initAttributes(final Context context, final AttributeSet attrs) {

        UniPhoneLog.d("UniphoneCheckedTextView", "init " + attrs.getAttributeCount());

        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableResources.UniphoneCheckedTextView);
        String fontName = attributes.getString(StyleableResources.UniphoneCheckedTextView_fontName);
        attributes.recycle();


        // Example: with no fontName and an inherited bold typeface, the profile is asked for its
        // bold font name; with no typeface at all, NORMAL is used.
        if(fontName == null || fontName.length()==0){
            int style = Typeface.NORMAL;
            Typeface tf = super.getTypeface();
            if(tf != null)
                style = tf.getStyle();

            fontName = FeatureManager.getProfile().getFontName(style);
        }

        // If loading throws, the exception is swallowed and the inherited typeface stays.
        if(fontName != null && fontName.length() > 0) {
            try {
                setTypeface(FontLoader.load(getContext(), fontName));
            }
            catch (Exception e) {
            }
        }

    }

}
