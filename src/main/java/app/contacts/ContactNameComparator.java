package app.contacts;

import com.ixsarix.uniphone.wrappers.Contact;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Comparator class supplies Collator initialized with specific locale, and compares contact names<br>
 * with favorites on top of the list.
 */
public class ContactNameComparator implements Comparator<Contact> {
	private final Collator collator;

	public ContactNameComparator(Locale locale) {
		super();
		this.collator = Collator.getInstance(locale);
	}

	@Override
	public int compare(Contact lhs, Contact rhs) {
		// Favorites always sort before non-favorites; within each group names sort by the
		// collator.
		if (lhs.isFavorite() && !rhs.isFavorite())
			return -1;
		if (!lhs.isFavorite() && rhs.isFavorite())
			return 1;
		return collator.compare(lhs.getName(), rhs.getName());
	}

	/**
	 * Check if two strings can belong to the same section header.
	 *
	 * @return true if two strings can belong to the same section group
	 */
	public boolean isSameOrdered(String firstName, String secondName) {
		if (!(firstName.equals(secondName)))
			return collator.compare(secondName, firstName + secondName) <= 0;
		return true;
	}
}
