package di;

import java.util.Arrays;
import java.util.List;

/**
 * Exception thrown when a dependency cycle is detected.
 */
public class DependencyCycleException extends GraphException {
  private final List<ComponentDescriptor<?>> cycle;

  public DependencyCycleException(List<ComponentDescriptor<?>> cycle) {
    // The message lists the descriptors left over after the cycle check.
    super("Dependency cycle detected: " + Arrays.toString(cycle.toArray()));
    this.cycle = cycle;
  }
}
