package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ScreenFitImageView extends AppCompatImageView {

    public ScreenFitImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(final int availableWidthPixels, final int availableHeightPixels, int oldw, int oldh) {
        final Drawable drawable = getDrawable();
        if (drawable != null) {
            // The larger of the two ratios is the factor needed to cover the view in both
            // dimensions. For example, a 400x800 view with a 200x200 image needs a scale of 4.
            final float scaleRequired = Math.max(availableWidthPixels / (float) drawable.getIntrinsicWidth(), availableHeightPixels / (float) drawable.getIntrinsicHeight());
            // This check runs only when the size changes, so a drawable set later is not refitted
            // until the next size change.
            if (scaleRequired < 1) {
                // The image is larger than the view, so crop it around the center.
                setScaleType(ScaleType.CENTER_CROP);
            } else {
                // The image is smaller than the view, so scale it up to fill the view.
                setScaleX(scaleRequired);
                setScaleY(scaleRequired);
                setScaleType(ScaleType.CENTER);
            }
            setImageDrawable(drawable);
        }
    }
}
