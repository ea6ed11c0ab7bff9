package app.prirefen;

import java.util.List;

/**
 * Defines methods for access to a phone book.
 *
 * A phone book holds a list of {@link PhoneBookEntry}s.
 */
public interface PhoneBook {

	/**
	 * Load all entries of the phone book.
	 *
	 * @return A list of {@link PhoneBookEntry} objects.
	 */
	List<PhoneBookEntry> getAll();

	/**
	 * Looks up an entry by its phone number.
	 */
	PhoneBookEntry findByNumber(String phoneNumber);

	/**
	 * Looks up the type (kind) of the entry stored for a phone number; 0 when none matches.
	 */
	Integer getContactType(String number);

	/**
	 * Add a phone book entry.
	 *
	 * @param phoneBookEntry {@link PhoneBookEntry} to be added.
	 */
	void insert(PhoneBookEntry phoneBookEntry);

	/**
	 * Updates a stored entry. SavePrireFenTask calls this for entries with a priority above zero.
	 */
	void update(PhoneBookEntry entry);

	/**
	 * Remove a phone book entry.
	 *
	 * @param phoneBookEntry {@link PhoneBookEntry} to be removed.
	 */
	void delete(PhoneBookEntry phoneBookEntry);

	/**
	 * Removes all entries of one source (0: added by the user, 1: provisioned by the CMS).
	 */
	void deleteBySource(int source);

}
