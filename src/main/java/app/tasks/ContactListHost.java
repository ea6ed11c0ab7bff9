package app.tasks;

import android.content.Context;

/**
 * Receives the result of a contact list task.
 *
 * @param <R> Element type of the result list.
 * @param <K> Type of the items the list was loaded for.
 */
public interface ContactListHost<R, K> {

	/**
	 * @return The context to load the contacts with, or null when there is none any more.
	 */
	Context getContext();

	/**
	 * Called on the main thread when the list has been loaded.
	 */
	void onContactsLoaded(ContactsTaskResult<R, K> result);
}
