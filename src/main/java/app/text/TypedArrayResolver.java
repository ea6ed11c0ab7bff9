/*
 * Static helpers that resolve styled attributes from TypedArray and TintTypedArray: pixel sizes,
 * drawables and color state lists, plus building a TextAppearance from a style reference and
 * testing the font scale. The drawable and color helpers try the attribute's resource id through
 * CompatResources first and fall back to the array's own value when that gives nothing.
 */
package app.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import app.compat.CompatResources;

public class TypedArrayResolver {
    public static int resolveDimensionPixelSize(Context context, TypedArray array, int index, int defaultSize) {
        TypedValue value = new TypedValue();
        int size;
        // An attribute reference is resolved against the current theme
        if((array.getValue(index, value)) && (value.type == 2)) {
            TypedArray themeArray = context.getTheme().obtainStyledAttributes(new int[]{value.data});
            size = themeArray.getDimensionPixelSize(0, defaultSize);
            themeArray.recycle();
        }
        else {
            size = array.getDimensionPixelSize(index, defaultSize);
        }

        return size;
    }

    public static Drawable resolveDrawable(Context context, TypedArray array, int index) {
        Drawable drawable = null;
        if(array.hasValue(index)) {
            int resourceId = array.getResourceId(index, 0);
            // A zero resource id, as for an inline value, skips CompatResources and reads the
            // array directly.
            if(resourceId != 0) {
                drawable = CompatResources.getDrawable(context, resourceId);
                if(drawable != null) {
                    return drawable;
                }
            }
        }

        return array.getDrawable(index);
    }

    public static ColorStateList resolveColorStateList(Context context, TypedArray array, int index) {
        ColorStateList list = null;
        if(array.hasValue(index)) {
            int resourceId = array.getResourceId(index, 0);
            if(resourceId != 0) {
                list = CompatResources.getColorStateList(context, resourceId);
                if(list != null) {
                    return list;
                }
            }
        }

        // On API 15 and below an inline color is wrapped in a single-color list; a color equal to
        // -1 is treated as absent and goes on to getColorStateList.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            int color = array.getColor(index, -1);
            if(color != -1) {
                return ColorStateList.valueOf(color);
            }
        }

        return array.getColorStateList(index);
    }

    /**
     * Same steps as resolveColorStateList, applied to a TintTypedArray.
     */
    public static ColorStateList resolveTintColorStateList(Context context, TintTypedArray array, int index) {
        ColorStateList list = null;
        if(array.hasValue(index)) {
            int resourceId = array.getResourceId(index, 0);
            if(resourceId != 0) {
                list = CompatResources.getColorStateList(context, resourceId);
                if(list != null) {
                    return list;
                }
            }
        }

        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            int color = array.getColor(index, -1);
            if(color != -1) {
                return ColorStateList.valueOf(color);
            }
        }

        return array.getColorStateList(index);
    }

    /**
     * Returns index when the array has a value there, otherwise fallbackIndex without checking it.
     */
    static int getIndexIfHasValue(TypedArray array, int index, int fallbackIndex) {
        if(!(array.hasValue(index))) {
            index = fallbackIndex;
        }

        return index;
    }

    public static TextAppearance createTextAppearance(Context context, TypedArray array, int index) {
        TextAppearance textAppearance = null;
        // Returns null when the attribute is missing or is not a resource reference.
        if(array.hasValue(index)) {
            int resourceId = array.getResourceId(index, 0);
            if(resourceId != 0) {
                textAppearance = new TextAppearance(context, resourceId);
            }
        }

        return textAppearance;
    }

    public static boolean isLargeFontScale(Context context) {
        // E.g. a font scale of 1.5 is large but not extra large; 2.0 is both.
        boolean largeScale = context.getResources().getConfiguration().fontScale >= 1.3f ? true : false;
        return largeScale;
    }

    public static boolean isExtraLargeFontScale(Context context) {
        boolean extraLargeScale = context.getResources().getConfiguration().fontScale >= 2f ? true : false;
        return extraLargeScale;
    }
}
