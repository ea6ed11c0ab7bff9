/*
 * Signals a dependency cycle, keeping the given component list and naming each component in its
 * message.
 */
package di;

import java.util.Arrays;
import java.util.List;

import com.google.firebase.components.Component;
import com.google.firebase.components.DependencyException;

/**
 * Exception thrown when a dependency cycle is detected.
 */
public class DependencyCycleException extends DependencyException {
  private final List<Component<?>> cycle;

  public DependencyCycleException(List<Component<?>> cycle) {
    super("Dependency cycle detected: " + Arrays.toString(cycle.toArray()));
    this.cycle = cycle;
  }
}
