/*
 * Detects dependency cycles among components. buildGraph makes one node per component, files it
 * under each type it provides, and links every node both ways to the providers of its required
 * dependencies. validate then repeatedly removes nodes that nothing depends on, and throws when
 * fewer nodes were removed than components were given. Only dependents sets shrink during
 * validation, so dependencies stay as built for the cycle report.
 */
package di;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

/**
 * Graph of dependencies among {@link Component}s.
 */
class ComponentGraph {
  
  /**
   * Ensures that there are no dependency cycles.
   *
   * @throws IllegalArgumentException if more than one component provides a
   *     type whose key is not unique.
   * @throws DependencyCycleException if any cycle is detected.
   */
  static void validate(List<Component<?>> descriptors) {
    final Set<GraphNode> nodes = buildGraph(descriptors);
    final Set<GraphNode> roots = findRoots(nodes);
    int visited = 0;
    while (!roots.isEmpty()) {
      final GraphNode node = roots.iterator().next();
      roots.remove(node);
      ++visited;

      for (GraphNode dep : node.getDependencies()) {
        dep.removeDependent(node);
        if (dep.hasNoDependents()) {
          roots.add(dep);
        }
      }
    }

    // Cycle members never lose all their dependents, so they are never removed. If A and B require
    // each other and C requires A, only C is removed, so visited is 1 against 3 components.
    if (visited != descriptors.size()) {
      final List<Component<?>> cycle = new ArrayList<>();
      for (GraphNode node : nodes) {
        // Lists nodes that still hold both a dependent and a dependency; a leftover node with no
        // dependencies of its own is left out.
        if (!node.hasNoDependents() && !node.hasNoDependencies()) {
          cycle.add(node.getDescriptor());
        }
      }
      throw new DependencyCycleException(cycle);
    }
  }

  private static Set<GraphNode> findRoots(Set<GraphNode> nodes) {
    final Set<GraphNode> roots = new HashSet<>();
    for (GraphNode node : nodes) {
      if (node.hasNoDependents()) {
        roots.add(node);
      }
    }
    return roots;
  }

  private static Set<GraphNode> buildGraph(
      List<Component<?>> descriptors) {
    final Map<ComponentKey, Set<GraphNode>> providedTypes =
        new HashMap<>(descriptors.size());

    for (Component<?> descriptor : descriptors) {
      final GraphNode newNode = new GraphNode(descriptor);
      for (Class<?> type : descriptor.getProvidedInterfaces()) {
        // The unique flag is the negation of isValue(), so value and non-value providers of one
        // type land under different keys.
        final ComponentKey key =
            new ComponentKey(type, !descriptor.isValue());
        if (!providedTypes.containsKey(key)) {
          providedTypes.put(key, new HashSet<GraphNode>());
        }

        final Set<GraphNode> others = providedTypes.get(key);
        // A key whose unique flag is false takes only one provider. Two isValue() components
        // providing X share key (X, false) and the second throws, while non-value providers of X
        // accumulate.
        if (!others.isEmpty() && !key.unique) {
          throw new IllegalArgumentException(
              String.format("Multiple components provide %s.", type));
        }
        others.add(newNode);
      }
    }

    for (Set<GraphNode> nodes : providedTypes.values()) {
      for (GraphNode node : nodes) {
        for (Dependency dep : node.getDescriptor().getDependencies()) {
          // Optional dependencies add no edges, so they never form a cycle.
          if (!dep.isRequired()) {
            continue;
          }

          // Set dependencies look up the key that non-value providers are filed under, and every
          // provider there becomes a dependency.
          final ComponentKey key =
              new ComponentKey(dep.getInterface(), dep.isSet());
          final Set<GraphNode> depNodes = providedTypes.get(key);
          // A required type with no provider adds no edge and is not reported here.
          if (depNodes == null) {
            continue;
          }

          for (GraphNode depNode : depNodes) {
            node.addDependency(depNode);
            depNode.addDependent(node);
          }
        }
      }
    }

    // GraphNode keeps identity equality, so this set holds each component's node once even when it
    // provides several types.
    final Set<GraphNode> result = new HashSet<>();
    for (Set<GraphNode> ns : providedTypes.values()) {
      result.addAll(ns);
    }
    return result;
  }

  /**
   * Node in a graph of {@link Component}s.
   */
  private static class GraphNode {
    private final Set<GraphNode> dependencies;
    private final Set<GraphNode> dependents;
    private final Component<?> descriptor;

    GraphNode(Component<?> descriptor) {
      this.dependencies = new HashSet<>();
      this.dependents = new HashSet<>();
      this.descriptor = descriptor;
    }

    void addDependency(GraphNode dep) {
      dependencies.add(dep);
    }

    void addDependent(GraphNode dep) {
      dependents.add(dep);
    }

    Component<?> getDescriptor() {
      return descriptor;
    }

    Set<GraphNode> getDependencies() {
      return dependencies;
    }

    boolean hasNoDependencies() {
      return dependencies.isEmpty();
    }

    boolean hasNoDependents() {
      return dependents.isEmpty();
    }

    void removeDependent(GraphNode dep) {
      dependents.remove(dep);
    }
  }

  private static class ComponentKey {
    private final Class<?> type;

    // Whether the key corresponds to a unique dependency or not.
    private final boolean unique;

    private ComponentKey(Class<?> type, boolean unique) {
      this.type = type;
      this.unique = unique;
    }

    @Override
    public boolean equals(Object o) {
      return (o instanceof ComponentKey) && ((ComponentKey) o).type.equals(type)
          && ((ComponentKey) o).unique == unique;
    }

    @Override
    public int hashCode() {
      return (type.hashCode() ^ 1000003) * 1000003
          ^ Boolean.valueOf(unique).hashCode();
    }
  }
}
