package app.component;

import java.util.Iterator;
import java.util.Set;

import components.Component;
import components.ComponentContainer;
import components.Dependency;

/**
 * Reports the module versions known at construction plus any the registry holds at the time
 * describe() is called.
 */
public class DependencyReporter implements AudioRouteListener {

    private final String summary;
    private final ModuleVersionRegistry source;

    DependencyReporter(Set<ModuleVersion> modules, ModuleVersionRegistry source) {
        // Formatted once here because the injected set is fixed for the life of this instance.
        this.summary = formatDependencies(modules);
        this.source = source;
    }

    public static Component<AudioRouteListener> createComponent() {
        return Component.builder(AudioRouteListener.class)
                .add(Dependency.setOf(ModuleVersion.class))
                .factory(container -> createInstance(container))
                .build();
    }

    private static AudioRouteListener createInstance(ComponentContainer container) {
        // The set collects every ModuleVersion component published into the container.
        return new DependencyReporter(container.setOf(ModuleVersion.class), ModuleVersionRegistry.getInstance());
    }

    /**
     * Joins entries as "name/version" separated by single spaces, e.g. {a 1.0, b 2} gives "a/1.0
     * b/2"; an empty set gives "".
     */
    private static String formatDependencies(Set<ModuleVersion> dependencies) {
        StringBuilder sb = new StringBuilder();
        Iterator<ModuleVersion> iterator = dependencies.iterator();
        while (iterator.hasNext()) {
            ModuleVersion mod = iterator.next();
            sb.append(mod.getName());
            sb.append('/');
            sb.append(mod.getVersion());

            // Only adds the separator between entries, so the result never has a trailing space.
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }

        return sb.toString();
    }

    @Override
    public String describe() {
        // Skips the joining space when the registry is empty, so the summary comes back unchanged.
        if (source.getModuleVersions().isEmpty()) {
            return summary;
        }

        // Registry entries are re-read on every call, so versions registered later still appear.
        return summary + " " + formatDependencies(source.getModuleVersions());
    }
}
