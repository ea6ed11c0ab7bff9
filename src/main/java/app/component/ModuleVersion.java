/*
 * Immutable name and version pair with an AutoValue-generated implementation; both values are
 * declared non-null and are joined into the user-agent string.
 */
package app.component;

import com.google.auto.value.AutoValue;

import javax.annotation.Nonnull;

@AutoValue
abstract class ModuleVersion {

    static ModuleVersion create(String name, String version) {
        return new AutoValue_ModuleVersion(name, version);
    }

    @Nonnull
    public abstract String getName();

    @Nonnull
    public abstract String getVersion();
}
