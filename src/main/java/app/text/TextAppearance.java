/*
 * Reads a text appearance style resource into fields and applies them to a TextPaint: typeface,
 * style emulation, size, letter spacing, color and shadow. The typeface is resolved lazily into a
 * cached field; ensureTypeface builds a fallback from the family name or a generic family, while
 * loadTypeface and loadFontAsync try the font resource and record completion in fontLoaded.
 * applyTextAppearance and applyFont choose between a synchronous load when hasFontResource allows
 * it and an asynchronous fetch that first applies the fallback and then swaps in the retrieved
 * font.
 */
package app.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.R;
import com.google.android.material.resources.TextAppearanceConfig;
import com.google.android.material.resources.TextAppearanceFontCallback;

public class TextAppearance {
    public final String fontFamily;
    private final int fontFamilyResId;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final ColorStateList textColor;
    /**
     * Left mutable so callers can change it after construction; applyTypeface reads the current
     * value each time.
     */
    public float textSize;
    public final int textStyle;
    public final int typefaceStyle;
    public final boolean hasLetterSpacing;
    public final float letterSpacing;
    /**
     * Set once a load attempt finishes, whether it succeeded or failed, so later loadTypeface
     * calls return the cached typeface without retrying.
     */
    private boolean fontLoaded;
    /**
     * Holds either the fallback from ensureTypeface or the loaded font, each already combined with
     * textStyle.
     */
    private Typeface cachedTypeface;

    public TextAppearance(Context context, int resId) {
        super();
        this.fontLoaded = false;
        TypedArray array = context.obtainStyledAttributes(resId, R.styleable.TextAppearance);
        this.textSize = array.getDimension(R.styleable.TextAppearance_android_textSize, 0.0f);
        this.textColor = TypedArrayResolver.resolveColorStateList(context, array, R.styleable.TextAppearance_android_textColor);
        TypedArrayResolver.resolveColorStateList(context, array, R.styleable.TextAppearance_android_textColorHint);
        TypedArrayResolver.resolveColorStateList(context, array, R.styleable.TextAppearance_android_textColorLink);
        this.textStyle = array.getInt(R.styleable.TextAppearance_android_textStyle, 0);
        // Falls back to 1 when unset, which ensureTypeface maps to the sans serif family.
        this.typefaceStyle = array.getInt(R.styleable.TextAppearance_android_typeface, 1);
        // Prefers the fontFamily attribute and uses android:fontFamily only when the first has no
        // value; a plain family name leaves the resource id at 0.
        int fontFamilyIndex = TypedArrayResolver.getIndexIfHasValue(array, R.styleable.TextAppearance_fontFamily, R.styleable.TextAppearance_android_fontFamily);
        this.fontFamilyResId = array.getResourceId(fontFamilyIndex, 0);
        this.fontFamily = array.getString(fontFamilyIndex);
        array.getBoolean(R.styleable.TextAppearance_textAllCaps, false);
        this.shadowColor = TypedArrayResolver.resolveColorStateList(context, array, R.styleable.TextAppearance_android_shadowColor);
        this.shadowDx = array.getFloat(R.styleable.TextAppearance_android_shadowDx, 0.0f);
        this.shadowDy = array.getFloat(R.styleable.TextAppearance_android_shadowDy, 0.0f);
        this.shadowRadius = array.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0.0f);
        // Recycled before the second lookup, so every attribute of the first array must be read
        // above this point.
        array.recycle();
        // Letter spacing is read only on API 21 and up, matching the guard in applyTypeface.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedArray materialArray = context.obtainStyledAttributes(resId, R.styleable.MaterialTextAppearance);
            int letterSpacingIndex = R.styleable.MaterialTextAppearance_android_letterSpacing;
            this.hasLetterSpacing = materialArray.hasValue(letterSpacingIndex);
            this.letterSpacing = materialArray.getFloat(letterSpacingIndex, 0.0f);
            materialArray.recycle();
        }
        else {
            this.hasLetterSpacing = false;
            this.letterSpacing = 0.0f;
        }

    }

    private void ensureTypeface() {
        // Runs only while nothing is cached, so a font loaded by loadTypeface or the async
        // callback is never replaced by the fallback.
        if(this.cachedTypeface == null) {
            if(this.fontFamily != null) {
                this.cachedTypeface = Typeface.create(this.fontFamily, this.textStyle);
            }

            // Reached when there is no family name or creating from it gave null; e.g.
            // typefaceStyle 3 with textStyle 1 yields the monospace family in style 1.
            if(this.cachedTypeface == null) {
                switch(this.typefaceStyle) {
                    case 1: {
                        this.cachedTypeface = Typeface.SANS_SERIF;
                        break;
                    }
                    case 2: {
                        this.cachedTypeface = Typeface.SERIF;
                        break;
                    }
                    case 3: {
                        this.cachedTypeface = Typeface.MONOSPACE;
                        break;
                    }
                    default: {
                        this.cachedTypeface = Typeface.DEFAULT;
                        break;
                    }
                }

                this.cachedTypeface = Typeface.create(this.cachedTypeface, this.textStyle);
            }
        }
    }

    private boolean hasFontResource(Context context) {
        boolean available = true;
        // True means the font can be loaded synchronously: either synchronous loading is
        // configured or the resource is already in the ResourcesCompat cache; a zero resource id
        // counts as not cached.
        if(TextAppearanceConfig.shouldLoadFontSynchronously()) {
            return available;
        }

        if((this.fontFamilyResId != 0 ? ResourcesCompat.getCachedFont(context, this.fontFamilyResId) : null) != null) {
            return available;
        }

        available = false;
        return available;
    }

    public Typeface getTypeface() {
        this.ensureTypeface();
        return this.cachedTypeface;
    }

    public Typeface loadTypeface(Context context) {
        if(this.fontLoaded) {
            return this.cachedTypeface;
        }

        // A restricted context skips the resource lookup and goes straight to the fallback.
        if(!context.isRestricted()) {
            try {
                this.cachedTypeface = ResourcesCompat.getFont(context, this.fontFamilyResId);
                if(this.cachedTypeface != null) {
                    this.cachedTypeface = Typeface.create(this.cachedTypeface, this.textStyle);
                }
            }
            catch(UnsupportedOperationException e) {
                // Not a font resource; the fallback typeface is used below
            }
            catch(Resources.NotFoundException e) {
                // Not a font resource; the fallback typeface is used below
            }
            catch(Exception e) {
                Log.d("TextAppearance", "Error loading font " + this.fontFamily, e);
            }
        }

        // Fills in the fallback only if the resource gave no typeface, then marks loading done.
        this.ensureTypeface();
        this.fontLoaded = true;
        return this.cachedTypeface;
    }

    public void fetchFont(Context context, TextPaint textPaint, TextAppearanceFontCallback callback) {
        // The fallback is applied at once so the paint is usable meanwhile; the wrapper reapplies
        // the paint when the font arrives, which may happen before this method returns.
        this.applyTypeface(textPaint, this.getTypeface());
        this.loadFontAsync(context, new TextAppearanceFontCallback() {
            @Override
            public void onFontRetrieved(Typeface typeface, boolean synchronous) {
                TextAppearance.this.applyTypeface(textPaint, typeface);
                callback.onFontRetrieved(typeface, synchronous);
            }

            @Override
            public void onFontRetrievalFailed(int reason) {
                callback.onFontRetrievalFailed(reason);
            }
        });
    }

    public void loadFontAsync(Context context, TextAppearanceFontCallback callback) {
        // A cached or synchronously loadable font is loaded now; otherwise only the fallback is
        // prepared.
        if(this.hasFontResource(context)) {
            this.loadTypeface(context);
        }
        else {
            this.ensureTypeface();
        }

        // With no font resource there is nothing to fetch, so the callback gets the fallback
        // synchronously.
        if(this.fontFamilyResId == 0) {
            this.fontLoaded = true;
        }

        if(this.fontLoaded) {
            callback.onFontRetrieved(this.cachedTypeface, true);
            return;
        }

        try {
            // Both outcomes set fontLoaded, so after either one later calls skip the fetch and
            // report the cached typeface.
            ResourcesCompat.getFont(context, this.fontFamilyResId, new ResourcesCompat.FontCallback() {
                @Override
                public void onFontRetrievalFailed(int reason) {
                    TextAppearance.this.fontLoaded = true;
                    callback.onFontRetrievalFailed(reason);
                }

                @Override
                public void onFontRetrieved(Typeface typeface) {
                    TextAppearance.this.cachedTypeface = Typeface.create(typeface, TextAppearance.this.textStyle);
                    TextAppearance.this.fontLoaded = true;
                    callback.onFontRetrieved(TextAppearance.this.cachedTypeface, false);
                }
            }, null);
        }
        catch(Resources.NotFoundException e) {
            // An error thrown before any callback also ends loading, with the failure reported
            // through the callback.
            this.fontLoaded = true;
            callback.onFontRetrievalFailed(1);
        }
        catch(Exception e) {
            Log.d("TextAppearance", "Error loading font " + this.fontFamily, e);
            this.fontLoaded = true;
            callback.onFontRetrievalFailed(-3);
        }
    }

    public void applyTextAppearance(Context context, TextPaint textPaint, TextAppearanceFontCallback callback) {
        // Opaque black when no text color is set
        int color = -16777216;
        // The font is applied first; color and shadow are then resolved against the paint's
        // drawableState, each falling back to its list's default color.
        this.applyFont(context, textPaint, callback);
        if(this.textColor != null) {
            color = this.textColor.getColorForState(textPaint.drawableState, this.textColor.getDefaultColor());
        }

        textPaint.setColor(color);
        // With no shadow color the shadow layer gets color 0.
        color = this.shadowColor != null ? this.shadowColor.getColorForState(textPaint.drawableState, this.shadowColor.getDefaultColor()) : 0;
        textPaint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, color);
    }

    public void applyFont(Context context, TextPaint textPaint, TextAppearanceFontCallback callback) {
        // Synchronous path: the callback is not invoked here.
        if(this.hasFontResource(context)) {
            this.applyTypeface(textPaint, this.loadTypeface(context));
            return;
        }

        this.fetchFont(context, textPaint, callback);
    }

    public void applyTypeface(TextPaint textPaint, Typeface typeface) {
        textPaint.setTypeface(typeface);
        int style = this.textStyle;
        // Requested styles the typeface lacks are emulated on the paint
        int missingStyle = (~typeface.getStyle()) & style;
        boolean fakeBold = (missingStyle & 1) != 0 ? true : false;
        textPaint.setFakeBoldText(fakeBold);
        float skewX = (missingStyle & 2) != 0 ? -0.25f : 0.0f;
        textPaint.setTextSkewX(skewX);
        textPaint.setTextSize(this.textSize);
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (this.hasLetterSpacing)) {
            textPaint.setLetterSpacing(this.letterSpacing);
        }
    }
}
