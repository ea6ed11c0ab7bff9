/*
 * Returns the running Kotlin library version as text, or null when that runtime class cannot be
 * loaded.
 */
package app.component;

import kotlin.KotlinVersion;

public final class KotlinVersionProvider {

    public static String getKotlinVersion() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
