/*
 * Resolves a list of phone numbers to contacts with ContactLookup.findContacts in the background.
 * If the host is gone or has no context, the task returns its initial empty list.
 */
package com.ixsarix.uniphone.phone.contacts;

import android.content.Context;

import com.ixsarix.uniphone.wrappers.Contact;

import java.util.List;

public class PhoneNumberContactsTask extends ContactListTask<String> {

	public PhoneNumberContactsTask(app.tasks.ContactListHost<Contact,String> host, List<String> numbers) {
		super(host, numbers);
	}

	@Override
	protected List<Contact> doInBackground(Void... voids) {
		app.tasks.ContactListHost<Contact, String> h = listenerRef.get();
		if(h != null){
			Context context = h.getContext();
			if(context != null) {
				contacts = ContactLookup.findContacts(context, items);
			}
		}
		return contacts;
	}
}
