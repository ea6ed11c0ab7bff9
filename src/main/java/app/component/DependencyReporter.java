/*
 * Builds a user-agent string from the module versions collected as a set-valued component,
 * followed by any versions registered globally. The component from createComponent depends on the
 * whole set of ModuleVersion entries. Its factory formats that set once into a fixed summary. The
 * registrar's versions are read and formatted again on every getUserAgent call.
 */
package app.component;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.GlobalLibraryVersionRegistrar;
import com.google.firebase.platforminfo.UserAgentPublisher;

public class DependencyReporter implements UserAgentPublisher {

    private final String summary;
    private final GlobalLibraryVersionRegistrar source;

    DependencyReporter(Set<ModuleVersion> modules, GlobalLibraryVersionRegistrar source) {
        this.summary = formatDependencies(modules);
        this.source = source;
    }

    public static Component<UserAgentPublisher> createComponent() {
        return Component.builder(UserAgentPublisher.class)
                .add(Dependency.setOf(ModuleVersion.class))
                .factory(container -> createInstance(container))
                .build();
    }

    private static UserAgentPublisher createInstance(ComponentContainer container) {
        return new DependencyReporter(container.setOf(ModuleVersion.class), GlobalLibraryVersionRegistrar.getInstance());
    }

    /**
     * Joins each entry as "name/version", with single spaces between entries and none at the end.
     * For example, entries a 1.0 and b 2.0 give "a/1.0 b/2.0" in the set's iteration order, and an
     * empty set gives "".
     */
    private static String formatDependencies(Set<ModuleVersion> dependencies) {
        StringBuilder sb = new StringBuilder();
        Iterator<ModuleVersion> iterator = dependencies.iterator();
        while (iterator.hasNext()) {
            ModuleVersion mod = iterator.next();
            sb.append(mod.getName());
            sb.append('/');
            sb.append(mod.getVersion());

            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }

        return sb.toString();
    }

    @Override
    public String getUserAgent() {
        // With no registered versions the summary is returned alone, so no trailing space is
        // added.
        if (source.getRegisteredVersions().isEmpty()) {
            return summary;
        }

        return summary + " " + formatDependencies(source.getRegisteredVersions());
    }
}
