package app.component;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class ComponentFactory {

    /**
     * Publishes a fixed name/version pair into the ModuleVersion set collected by
     * DependencyReporter.
     */
    public static Component<?> createInfoComponent(String name, String version) {
        return Component.intoSet(ModuleVersion.create(name, version), ModuleVersion.class);
    }

    /**
     * Helper method to more easily create components that utilize an Android {@link Context} to
     * determine its version.
     *
     * @param moduleName name of the module, included in the resulting {@link ModuleVersion}
     * @param nameFunction function that takes the component's {@link Context} and returns the
     *            component's version
     * @return a new component with a {@link ModuleVersion} output
     */
    public static Component<?> createContextComponent(
            String moduleName,
            ContextNameProvider<Context> nameFunction) {
        // Context is a required dependency, so the factory below runs only once the container can
        // supply one.
        return Component.intoSetBuilder(ModuleVersion.class)
                .add(Dependency.required(Context.class))
                .factory(container -> buildInfo(moduleName, nameFunction, container))
                .build();
    }

    /**
     * Interface to provide a version given a {@link Context}.
     *
     * @param <T> type of the {@link Context}
     */
    public interface ContextNameProvider<T> {

        String format(T input);
    }

    /**
     * Resolves the Context at creation time and asks the provider for the version string.
     */
    private static ModuleVersion buildInfo(
        String moduleName,
        ContextNameProvider<Context> nameFunction,
        ComponentContainer container) {
        Context context = (Context) container.get(Context.class);
        // The provider's result becomes the version of the resulting ModuleVersion.
        return ModuleVersion.create(moduleName, nameFunction.format(context));
    }
}
