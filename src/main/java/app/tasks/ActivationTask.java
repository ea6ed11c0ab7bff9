package app.tasks;

import android.os.AsyncTask;

/**
 * A background task whose result is handed to a {@link TaskListener}. The listener is held so it
 * can be swapped (attach) or dropped (detach) while the task runs, e.g. across a configuration
 * change; the key identifies what the task was started for.
 *
 * @param <R> Result type.
 * @param <K> Key (request) type.
 */
public interface ActivationTask<R, K> {

	/**
	 * Sets the listener that is told when the task has finished.
	 */
	void attach(TaskListener<R, K> listener);

	/**
	 * Drops the listener; the result is kept and can be read through {@link #getResult()}.
	 */
	void detach();

	/**
	 * @return The key the task was started for.
	 */
	K getKey();

	/**
	 * @return The result, or null while the task has not finished.
	 */
	R getResult();

	/**
	 * Implemented by {@link AsyncTask#getStatus()}.
	 */
	AsyncTask.Status getStatus();

	/**
	 * Implemented by {@link AsyncTask#cancel(boolean)}.
	 */
	boolean cancel(boolean mayInterruptIfRunning);
}
