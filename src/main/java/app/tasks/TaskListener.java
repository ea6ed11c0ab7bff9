package app.tasks;

import android.content.Context;
import android.view.View;

/**
 * Receives the result of an {@link ActivationTask}.
 *
 * @param <R> Result type.
 * @param <K> Key (request) type.
 */
public interface TaskListener<R, K> {

	/**
	 * @return The context the task runs its work against, or null when there is none any more.
	 */
	Context getContext();

	/**
	 * @return The view the task shows while it runs, or null.
	 */
	View getTaskProgressView();

	/**
	 * Called on the main thread when the task has finished.
	 */
	void onTaskComplete(ActivationTask<R, K> task);
}
