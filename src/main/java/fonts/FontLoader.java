package fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the typeface a profile or layout names. A name ending in .ttf or .otf is read from the
 * app's assets (as given, or under fonts/); any other name is taken as a font family. Loaded
 * typefaces are cached by name.
 */
public final class FontLoader {

    private static final Map<String, Typeface> cache = new HashMap<>();

    private FontLoader() {
    }

    /**
     * @throws RuntimeException when an asset font cannot be read.
     */
    public static synchronized Typeface load(Context context, String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            // Only the extension check ignores case. The cache key and the asset path keep the
            // name as given.
            String lower = name.toLowerCase();
            if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
                // A name with any slash is used as the full asset path. A bare file name is looked
                // up under fonts/.
                String path = name.contains("/") ? name : "fonts/" + name;
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), path);
            } else {
                typeface = Typeface.create(name, Typeface.NORMAL);
            }
            // Entries are never evicted. A failed asset load throws before this line, so nothing
            // is cached for it.
            cache.put(name, typeface);
        }
        return typeface;
    }
}
