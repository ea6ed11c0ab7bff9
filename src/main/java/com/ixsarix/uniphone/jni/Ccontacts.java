/*
 * Resolves a phone number to a Contact by partial-number lookup and never returns null. If the
 * lookup finds nothing or throws SecurityException, it builds an unknown-type contact from the
 * number, holding one PhoneNumber for it.
 */
package com.ixsarix.uniphone.jni;

import android.annotation.SuppressLint;

import app.contacts.ContactsLookup;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.wrappers.Contact;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

public class Ccontacts
{
	@SuppressLint("MissingPermission")
	public static Contact getContact(String aPhoneNumber)
	{
		Contact lookupContact = null;
		try {
			lookupContact = ContactsLookup.getContactFromPartialNumber(aPhoneNumber);
		} catch (SecurityException e) {
			UniPhoneLog.d("getContact", e.getMessage());
		}
		if (lookupContact == null)
		{
			lookupContact = new Contact(aPhoneNumber, Contact.CONTACT_TYPE_UNKNOWN);
			PhoneNumber phoneNumber = new PhoneNumber("", aPhoneNumber);
			lookupContact.addNumber(phoneNumber);
		}
		return lookupContact;
	}
}
