/*
 * Process-wide least-recently-used store of contacts keyed by contact id, holding at most 4000
 * entries.
 */
package com.ixsarix.uniphone.phone.contacts;

import android.util.LruCache;

import com.ixsarix.uniphone.wrappers.Contact;

public class ContactCache {
	private static final LruCache<Long, Contact> contactCache = new LruCache<>(4000);

	static Contact getContact(Long key){
		return  contactCache.get(key);
	}

	static void clearCache(){
		contactCache.evictAll();
	}

	public static void putContact(Contact contact){
		long contactId = contact.getContactId();
		// Contacts with id -1 are skipped, so that id never hits the cache.
		if(contactId != -1L){
			contactCache.put(contactId, contact);
		}
	}

	static void removeContact(Long key){
		contactCache.remove(key);
	}

}
