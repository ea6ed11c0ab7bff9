/*
 * Collects providers of one element type and turns them into a set of values on the first get.
 * Until then, added providers wait in pending; afterwards addProvider calls each new provider at
 * once and adds its value to resolved. Values are deduplicated by equality.
 */
package di;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.firebase.inject.Provider;

/**
 * A component specialization which enables dependency injection of multiple
 * implementations of a component.
 */
class SetProvider<T> implements Provider<Set<T>> {
  private volatile Set<Provider<T>> pending;
  private volatile Set<T> resolved;

  static SetProvider<?> fromProviders(Collection<Provider<?>> providers) {
    // The given collection is expected to be a set.
    @SuppressWarnings({"rawtypes", "unchecked"})
    Set<Provider<Object>> objectProviders = (Set) providers;
    return new SetProvider<Object>(objectProviders);
  }

  SetProvider(Collection<Provider<T>> providers) {
    resolved = null;
    pending = Collections.newSetFromMap(new ConcurrentHashMap<Provider<T>, Boolean>());
    pending.addAll(providers);
  }

  private synchronized void resolve() {
    for (Provider<T> provider : pending) {
      // A provider returning null makes this add throw, since the set is backed by
      // ConcurrentHashMap.
      resolved.add(provider.get());
    }
    pending = null;
  }

  synchronized void addProvider(Provider<T> provider) {
    if (resolved == null) {
      pending.add(provider);
    } else {
      resolved.add(provider.get());
    }
  }

  @Override
  public Set<T> get() {
    if (resolved == null) {
      synchronized (this) {
        if (resolved == null) {
          resolved = Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>());
          resolve();
        }
      }
    }
    // The read-only view still reflects values added later.
    return Collections.unmodifiableSet(resolved);
  }
}
