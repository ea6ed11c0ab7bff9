/*
 * Clears the contact lookup cache when the device contacts data changes from outside this
 * observer. It registers itself on the Contacts URI, including descendants, in its constructor and
 * unregisters only in clearListeners, so an instance keeps observing until that is called.
 */
package app.contacts;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.ContactsContract;

import com.ixsarix.uniphone.ContentChangeListener;
import com.ixsarix.uniphone.DatabaseContentObserver;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.phone.contacts.ContactLookup;

public class DatabaseContactsObserver extends DatabaseContentObserver
{
	private final ContentResolver contentResolver;
	
	public DatabaseContactsObserver(ContentResolver contentResolver)
	{
		super(2);
		
		this.contentResolver = contentResolver;
		contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, this);
	}
	
	@Override
	public void addListener(ContentChangeListener listener)
	{
		super.addListener(listener);
	}
	
	@Override
	public void clearListeners()
	{
		contentResolver.unregisterContentObserver(this);
		
		super.clearListeners();
	}
	
	@Override
	public boolean removeListener(ContentChangeListener listener)
	{
		return super.removeListener(listener);
	}
	
	@Override
	public void onChange(boolean selfChange,Uri uri)
	{
		// Self changes skip the cache reset but still reach the listeners through super.onChange.
		if (selfChange == false)
		{
		 	UniPhoneLog.d("DatabaseContactsObserver", "Invalidate contact caches!");
		 	
			ContactLookup.invalidateCache();
		}
		
		super.onChange(selfChange, uri);
	}
}
