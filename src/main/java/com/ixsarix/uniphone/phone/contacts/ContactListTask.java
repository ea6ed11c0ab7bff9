/*
 * Base for tasks that turn a list of request items into contacts in the background. onPostExecute
 * stores the list and hands the task itself to the host, which reads the contacts back through
 * getResult.
 */
package com.ixsarix.uniphone.phone.contacts;

import android.os.AsyncTask;

import com.ixsarix.uniphone.wrappers.Contact;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

abstract class ContactListTask<T> extends AsyncTask<Void,Integer,List<Contact>> implements app.tasks.ContactsTaskResult<Contact,T> {
	List<Contact> contacts = new ArrayList<>();
	/**
	 * Held weakly, so a pending task does not keep its host alive.
	 */
	WeakReference<app.tasks.ContactListHost<Contact,T>> listenerRef;
	final List<T> items;

	ContactListTask(app.tasks.ContactListHost<Contact,T> host, List<T> items){
		listenerRef = new WeakReference<>(host);
		this.items = items;
	}

	@Override
	protected void onPostExecute(List<Contact> result) {
		contacts = result;
		app.tasks.ContactListHost<Contact,T> h = listenerRef.get();
		if(h != null){
			h.onContactsLoaded(this);
		}
	}

	@Override
	public List<Contact> getResult() {
		return contacts;
	}
}
