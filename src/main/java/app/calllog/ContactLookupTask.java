/*
 * Looks up the contact for one call log entry's number off the main thread and returns it to a
 * weakly held host, with the entry as the task's key. When the host or its context is gone, it
 * builds a Contact from the entry's display name and number instead of looking one up.
 */
package app.calllog;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.ixsarix.uniphone.phone.contacts.ContactLookup;
import com.ixsarix.uniphone.wrappers.Contact;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import app.tasks.ActivationTask;
import app.tasks.TaskListener;

import java.lang.ref.WeakReference;

public class ContactLookupTask extends AsyncTask<Void, Void, Contact> implements ActivationTask<Contact, CallLogEntry> {

    private WeakReference<TaskListener<Contact, CallLogEntry>> hostRef;
    private Contact result = null;
    private final CallLogEntry entry;

    ContactLookupTask(TaskListener<Contact, CallLogEntry> host, CallLogEntry entry) {
        this.hostRef = new WeakReference<>(host);
        this.entry = entry;
    }

    @Override
    public void detach() {
        hostRef.clear();
    }

    @Override
    public void attach(TaskListener<Contact, CallLogEntry> host) {
        // Unlike the call log tasks, attaching does not show the progress view again.
        hostRef = new WeakReference<>(host);
    }

    @Override
    protected Contact doInBackground(Void... voids) {
        TaskListener<Contact, CallLogEntry> host = hostRef.get();
        if (host != null) {
            Context context = host.getContext();
            if (context != null) {
                // The lookup uses only the entry's number; the entry's display name is ignored on
                // this path.
                return ContactLookup.lookupContact(context, entry.getNumber());
            }
        }
        // CONTACT_TYPE_UNKNOWN marks a contact that was not found in the address book; the number
        // keeps an empty label.
        Contact contact = new Contact(entry.getDisplayName(), Contact.CONTACT_TYPE_UNKNOWN);
        contact.addNumber(new PhoneNumber("", entry.getNumber()));
        return contact;
    }

    @Override
    public CallLogEntry getKey() {
        return entry;
    }

    @Override
    public Contact getResult() {
        return result;
    }

    @Override
    protected void onPostExecute(Contact contact) {
        // The host is notified whatever contact was produced, unlike the call log tasks, which
        // notify only on a non-null result.
        this.result = contact;
        TaskListener<Contact, CallLogEntry> host = hostRef.get();
        if (host != null) {
            host.onTaskComplete(this);
        }
    }

    @Override
    protected void onPreExecute() {
        TaskListener<Contact, CallLogEntry> host = hostRef.get();
        if (host != null) {
            View progressView = host.getTaskProgressView();
            if (progressView != null) {
                // The progress view is shown here but not hidden again in onPostExecute.
                progressView.setVisibility(View.VISIBLE);
            }
        }
    }
}
