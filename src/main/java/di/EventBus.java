/*
 * Delivers each event to the handlers registered for its exact type, running every handler on the
 * executor given at subscription, or on the bus executor otherwise. Events published before the
 * first drainQueue call are held in a queue; drainQueue detaches it under the lock and republishes
 * its events in order, after which publish dispatches at once. The outer map is guarded by the bus
 * lock, while each per-type map is concurrent so dispatch iterates it outside the lock.
 */
package di;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import com.google.firebase.components.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

/**
 * Dispatches events to their subscribers on the subscribers' executors.
 */
class EventBus implements Subscriber, Publisher {
  private final Executor executor;
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> subscribers = new HashMap<>();
  /**
   * Null once drained; a non-null queue is the signal to buffer.
   */
  private Queue<Event<?>> queue = new ArrayDeque<>();

  EventBus(Executor executor) {
    this.executor = executor;
  }

  /**
   * Returns the registered {@link EventHandler}s for a given event class.
   * The entries are backed by a concurrent map, so registering subscribers during dispatch does not throw.
   */
  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(final Event<?> event) {
    // Lookup uses getType() and exact class equality, so handlers registered for a supertype are
    // not reached.
    final Map<EventHandler<Object>, Executor> map = subscribers.get(event.getType());
    return map == null ? Collections.<Map.Entry<EventHandler<Object>, Executor>>emptySet()
        : map.entrySet();
  }

  /** Delivers the event to the subscriber of the given entry. */
  private static void invokeSubscriber(
      Map.Entry<EventHandler<Object>, Executor> subscriberExecutorEntry, Event<?> event) {
    subscriberExecutorEntry.getKey().handle(event);
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> eventClass, Executor executor, EventHandler<? super T> subscriber) {
    Preconditions.checkNotNull(eventClass);
    Preconditions.checkNotNull(subscriber);
    Preconditions.checkNotNull(executor);

    if (!subscribers.containsKey(eventClass)) {
      subscribers.put(eventClass, new ConcurrentHashMap<EventHandler<Object>, Executor>());
    }
    @SuppressWarnings({"rawtypes", "unchecked"})
    EventHandler<Object> castSubscriber = (EventHandler) subscriber;
    // Subscribing the same handler again for a class replaces its executor instead of adding a
    // second entry.
    subscribers.get(eventClass).put(castSubscriber, executor);
  }

  @Override
  public <T> void subscribe(Class<T> eventClass, EventHandler<? super T> subscriber) {
     subscribe(eventClass, executor, subscriber);
  }

  void drainQueue() {
    Queue<Event<?>> oldQueue = null;
    synchronized (this) {
      // Only the first call finds a queue; later calls do nothing. Events published concurrently
      // after the swap dispatch directly and may run before the queued ones are republished.
      if (queue != null) {
        oldQueue = queue;
        queue = null;
      }
    }

    if (oldQueue != null) {
      for (Event<?> event : oldQueue) {
        publish(event);
      }
    }
  }

  @Override
  public void publish(final Event<?> event) {
    Preconditions.checkNotNull(event);

    synchronized (this) {
      // Until the queue has been drained, events are only queued.
      if (queue != null) {
        queue.add(event);
        return;
      }
    }

    for (final Map.Entry<EventHandler<Object>, Executor> entry : getSubscribers(event)) {
      entry.getValue().execute(new Runnable() {
        @Override
        public void run() {
          invokeSubscriber(entry, event);
        }
      });
    }
  }
}
