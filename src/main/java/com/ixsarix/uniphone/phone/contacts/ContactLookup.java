package com.ixsarix.uniphone.phone.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.LruCache;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.wrappers.Contact;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

import app.contacts.ContactsLookup;

/**
 * Cached number and name to {@link Contact} lookup. The number lookup itself is done by
 * {@link ContactsLookup}; this class remembers which contact id a number resolved to, and keeps
 * the contacts in {@link ContactCache}. The lookups never return null.
 */
public class ContactLookup {
	private static final String TAG = "ContactLookup";

	/**
	 * Number to contact id. -1 marks a number known to have no address book contact.
	 */
	private static final LruCache<String, Long> contactIds = new LruCache<>(4000);

	/**
	 * Resolves a number to a contact: an address book contact, a phone book entry, a special
	 * number, or else a contact that holds only the number.
	 */
	public static Contact lookupContact(Context context, String number) {
		Long contactId = contactIds.get(number);
		// A remembered -1 does not short-cut. The number is resolved again below.
		if (contactId != null && contactId != -1L) {
			Contact contact = ContactCache.getContact(contactId);
			// The contact may have been evicted from ContactCache or removed there. Then the
			// number is looked up afresh.
			if (contact != null) {
				return contact;
			}
		}
		Contact contact = ContactsLookup.getContactFromPartialNumber(number);
		if (contact == null) {
			// No lookup could be made (no service running), so nothing is remembered.
			contact = new Contact(number, Contact.CONTACT_TYPE_UNKNOWN);
			contact.addNumber(new PhoneNumber("", number));
		} else if (contact.getContactId() != -1L) {
			ContactCache.putContact(contact);
			contactIds.put(number, contact.getContactId());
		} else if (contact.getType() == Contact.CONTACT_TYPE_UNKNOWN) {
			// Gate phones and the other special numbers are not marked, so their avatars keep
			// their own placeholders.
			contactIds.put(number, -1L);
		}
		return contact;
	}

	/**
	 * Resolves a list of numbers, one contact per number, in the same order.
	 */
	public static List<Contact> findContacts(Context context, List<String> numbers) {
		List<Contact> contacts = new ArrayList<>();
		for (String number : numbers) {
			contacts.add(lookupContact(context, number));
		}
		return contacts;
	}

	/**
	 * Finds the contact for text typed as a name or a number. On a match the contact's primary
	 * number is the matching number; otherwise the text is resolved as a number.
	 */
	public static Contact findByName(Context context, String key) {
		String number = null;
		String label = "";
		Cursor cursor = null;
		try {
			// Uri.encode keeps characters such as '/' or '#' in the typed text from changing the
			// path.
			Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(key));
			cursor = context.getContentResolver().query(uri,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL },
					null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			// Only the first row is used, with rows sorted by the localized display name.
			if (cursor != null && cursor.moveToFirst()) {
				number = cursor.getString(0);
				CharSequence typeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), cursor.getInt(1), cursor.getString(2));
				if (typeLabel != null) {
					label = typeLabel.toString();
				}
			}
		} catch (SecurityException | IllegalArgumentException e) {
			// Any failure here, such as missing contacts permission, leaves number null, so the
			// lookup falls back to treating the text as a number.
			UniPhoneLog.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// With no match, the typed text itself is resolved as a number.
		if (number == null || number.length() == 0) {
			return lookupContact(context, key);
		}
		// A copy, so the cached contact keeps its own primary number.
		Contact contact = new Contact(lookupContact(context, number));
		contact.setNumber(new PhoneNumber(label, number));
		return contact;
	}

	/**
	 * @return The contact id the number resolved to, -1 for a number with no contact, or null when
	 * the number has not been looked up yet.
	 */
	public static Long findContactId(String number) {
		return contactIds.get(number);
	}

	/**
	 * Forgets every lookup, e.g. after the address book changed.
	 */
	public static void invalidateCache() {
		contactIds.evictAll();
		ContactCache.clearCache();
		AvatarBitmapCache.clear();
	}

	/**
	 * Forgets the lookup of one number, e.g. before a contact is saved for it.
	 */
	public static void invalidateCache(String number) {
		// Only this number's entry goes. Other numbers mapped to the same contact id keep their
		// mapping, but they lose the ContactCache entry too, so their next lookup queries again.
		Long contactId = contactIds.remove(number);
		if (contactId != null && contactId != -1L) {
			ContactCache.removeContact(contactId);
		}
	}
}
