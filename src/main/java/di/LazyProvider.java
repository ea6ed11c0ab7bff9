package di;

import com.google.firebase.inject.Provider;

/**
 * Provider wrapper which computes the value only on the first invocation.
 *
 * @param <T> type of the provided object.
 */
public class LazyProvider<T> implements Provider<T> {
  private static final Object UNINITIALIZED = new Object();
  private volatile Provider<T> delegate;
  /**
   * A sentinel rather than null, so a null result is cached too.
   */
  private volatile Object instance = UNINITIALIZED;

  /**
   * Creates a new instance wrapping around {@code delegate}.
   */
  public LazyProvider(Provider<T> delegate) {
    this.delegate = delegate;
  }

  @SuppressWarnings("unchecked")
  @Override
  public T get() {
    Object res = this.instance;
    if (res == UNINITIALIZED) {
      synchronized (this) {
        res = this.instance;
        if (res == UNINITIALIZED) {
          // If the delegate throws, instance stays unset and the next call tries again.
          res = delegate.get();
          this.instance = res;
          // Dropped once the value exists, so the delegate is no longer kept alive.
          this.delegate = null;
        }
      }
    }
    return (T) res;
  }
}
