package app.contacts;

import android.os.AsyncTask;

import com.ixsarix.uniphone.wrappers.Contact;

import java.lang.ref.WeakReference;

import app.tasks.ActivationTask;
import app.tasks.TaskListener;

/**
 * Base class for contact lookup tasks.
 * 
 * @param <T> Task or request key for callbacks.
 */
abstract class ContactLookupTask<T> extends AsyncTask<Void, Integer, Contact> implements ActivationTask<Contact, T> {
	/**
	 * Held weakly so a finished or pending task never keeps the listener alive; callers re-attach
	 * with attach after it is collected or cleared.
	 */
	WeakReference<TaskListener<Contact, T>> listenerRef;
	final T key;
	private Contact result = null;

	ContactLookupTask(TaskListener<Contact, T> listener, T key) {
		listenerRef = new WeakReference<TaskListener<Contact, T>>(listener);
		this.key = key;
	}

	@Override
	public void detach() {
		listenerRef.clear();
	}

	@Override
	public void attach(TaskListener<Contact, T> listener) {
		listenerRef = new WeakReference<TaskListener<Contact, T>>(listener);
	}

	@Override
	public T getKey() {
		return key;
	}

	@Override
	public Contact getResult() {
		return result;
	}

	/**
	 * Method is called in UI thread after result is received.<br>
	 * The method is responsible for storing and notifying listener of the result if it is still there.
	 * 
	 * @param result The operation result.
	 */
	@Override
	protected void onPostExecute(Contact result) {
		// Stored before notifying so the listener, or a later getResult call, sees the value even
		// if no listener is attached now.
		this.result = result;

		TaskListener<Contact, T> listener = listenerRef.get();
		if (listener != null)
			listener.onTaskComplete(this);
	}
}
