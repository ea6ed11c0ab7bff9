package app.tasks;

import java.util.List;

/**
 * A finished contact list task as handed to its {@link ContactListHost}.
 *
 * @param <R> Element type of the result list.
 * @param <K> Type of the items the list was loaded for.
 */
public interface ContactsTaskResult<R, K> {

	/**
	 * @return The loaded list.
	 */
	List<R> getResult();
}
