package app.contacts;

import android.content.Context;

import com.ixsarix.uniphone.phone.contacts.ContactLookup;
import com.ixsarix.uniphone.wrappers.Contact;

import app.tasks.TaskListener;

/**
 * Loads the contact matching the given name key.
 */
public class NameLookupTask extends ContactLookupTask<String> {

	/**
	 * Constructor.
	 * 
	 * @param listener Listener to get the result.
	 * @param key Name lookup key.
	 */
	public NameLookupTask(TaskListener<Contact, String> listener, String key) {
		super(listener, key);
	}

	/**
	 * Method runs in worker thread and should not make direct UI calls.
	 */
	@Override
	protected Contact doInBackground(Void... params) {
		Context context;
		// The listener supplies the context, so a collected listener means no lookup is attempted
		// and the result is null.
		TaskListener<Contact, String> listener = listenerRef.get();
		if (listener != null) {
			context = listener.getContext();
			// An empty key skips the lookup and yields null.
			if (key.length() > 0 && context != null)
				return ContactLookup.findByName(context, key);
		}
		return null;
	}

}
