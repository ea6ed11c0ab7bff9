/*
 * Resolves color state lists and drawables on both older and newer API levels. On API 23 and
 * above, getColorStateList defers to the framework. Below that, it first checks a per-Context
 * cache guarded by one lock. On a miss it inflates XML color state lists itself and stores the
 * result, and it falls back to ContextCompat for plain color values or failed inflation. Cache
 * entries remember the Configuration they were built under and are dropped once the context's
 * configuration differs. Drawables go straight to ResourceManagerInternal.
 */
package app.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

/**
 * A helper class for retrieving compat-ed resources.
 */
@SuppressLint("RestrictedAPI")
public final class CompatResources {
    /**
     * One TypedValue per thread, reused by isColorResource so a lookup does not allocate. Each
     * call overwrites its contents, so callers must not keep a reference to it.
     */
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

    /**
     * Keys are held weakly, so a Context's cached colors can be collected together with the
     * Context. Each Context maps resource IDs to cached entries. Neither WeakHashMap nor
     * SparseArray is thread-safe, which is why every access goes through cacheLock.
     */
    private static final WeakHashMap<Context, SparseArray<ColorCacheEntry>> colorCache = new WeakHashMap<>(0);
    private static final Object cacheLock = new Object();

    /**
     * Pairs an inflated list with the Configuration in force when it was cached; getCachedColor
     * compares that Configuration on every read.
     */
    private static class ColorCacheEntry {
        final ColorStateList colors;
        final Configuration configuration;

        ColorCacheEntry(ColorStateList colors, Configuration configuration) {
            this.colors = colors;
            this.configuration = configuration;
        }
    }

    private static void addColorToCache(Context context, @ColorRes int resId,
            ColorStateList value) {
        synchronized (cacheLock) {
            SparseArray<ColorCacheEntry> entries = colorCache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                colorCache.put(context, entries);
            }
            // SparseArray.append falls back to put when the key is not larger than the last one,
            // so a re-inflated list replaces an earlier entry for the same ID.
            entries.append(resId, new ColorCacheEntry(value,
                    context.getResources().getConfiguration()));
        }
    }

    @Nullable
    private static ColorStateList getCachedColor(Context context, @ColorRes int resId) {
        synchronized (cacheLock) {
            final SparseArray<ColorCacheEntry> entries = colorCache.get(context);
            if (entries != null && entries.size() > 0) {
                final ColorCacheEntry entry = entries.get(resId);
                if (entry != null) {
                    // After a configuration change, such as a night-mode switch, the stored
                    // Configuration no longer equals the current one. The entry is then removed
                    // and null is returned, so getColorStateList inflates the list again against
                    // the new configuration.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colors;
                    } else {
                        entries.remove(resId);
                    }
                }
            }
        }
        return null;
    }
    /**
     * Retrieves a color state list for the specified resource ID.
     *
     * On API level 23 and above this will simply call Context#getColorStateList(int).
     *
     * Prior to API level 23, XML color state lists are inflated here and cached per context;
     * anything else is left to ContextCompat.
     */
    public static ColorStateList getColorStateList(Context context,
            @ColorRes int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        }

        // Pre-23 path: cache hit first, then local inflation, then ContextCompat.
        ColorStateList csl = getCachedColor(context, resId);
        if (csl != null) {
            return csl;
        }

        csl = loadColorStateList(context, resId);
        if (csl != null) {
            addColorToCache(context, resId, csl);
            return csl;
        }

        // Reached for plain color values, which loadColorStateList declines, and for lists whose
        // inflation threw.
        return ContextCompat.getColorStateList(context, resId);
    }

    /**
     * Retrieves a drawable for the specified resource ID.
     */
    public static Drawable getDrawable(Context context, @DrawableRes int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    private static TypedValue getTypedValue() {
        TypedValue tv = typedValueCache.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueCache.set(tv);
        }
        return tv;
    }

    private static ColorStateList loadColorStateList(Context context,
            @ColorRes int resId) {
        // Plain colors return null here so the caller hands them to ContextCompat; only non-color
        // resources are parsed as XML.
        if (isColorResource(context, resId)) {
            return null;
        }

        final Resources r = context.getResources();
        final XmlResourceParser parser = r.getXml(resId);
        try {
            // Inflating with the context's theme lets theme attributes inside the list resolve
            // against that theme. Any exception is logged and turned into null.
            return ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
        }
        return null;
    }

    private static boolean isColorResource(Context context, @ColorRes int resId) {
        final Resources r = context.getResources();
        final TypedValue value = getTypedValue();
        // resolveRefs is true, so a color resource that references another color still resolves to
        // its final color value and counts as a color.
        r.getValue(resId, value, true);
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }
}
