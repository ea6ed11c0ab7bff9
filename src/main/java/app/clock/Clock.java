/*
 * Declares one method that returns the current time in milliseconds.
 */
package app.clock;

public interface Clock {
    long currentTimeMillis();
}
