/*
 * Shows the avatar for a phone address. setAvatar first tries to settle it at once from the
 * contact id found for the address, ContactCache and AvatarBitmapCache. Only when that fails does
 * it start a NumberAvatarTask keyed by the address.
 */
package com.ixsarix.uniphone.phone.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.wrappers.Contact;

public class NumberAvatar extends AppCompatImageView implements app.tasks.TaskListener<androidx.core.graphics.drawable.RoundedBitmapDrawable, String> {
	private app.tasks.ActivationTask<androidx.core.graphics.drawable.RoundedBitmapDrawable, String> loadTask;

	public NumberAvatar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAvatar(String address){
		Long contactId = ContactLookup.findContactId(address);
		// A null id goes straight to the background task; an id of -1 shows the default picture
		// and starts no task.
		if (contactId != null) {
			if (contactId == -1) {
				setImageResource(DrawableRes.default_contact_picture);
				return;
			}
			Contact contact = ContactCache.getContact(contactId);
			if(contact != null) {
				String lookupKey = contact.getLookupKey();
				// A type icon is set first; a cached bitmap found next still replaces it.
				if (lookupKey.length() <= 0) {
					if(contact.getType() == Contact.CONTACT_TYPE_GATE_PHONE){
						setImageResource(DrawableRes.ic_incoming_call_gate_phone);
					} else if(contact.getType() == Contact.CONTACT_TYPE_HOME_ALARM){
						setImageResource(DrawableRes.ic_home_alarm_call);
					} else {
						setImageResource(DrawableRes.default_contact_picture);
					}
				}
				Bitmap bitmap = AvatarBitmapCache.getBitmap(lookupKey);
				if (bitmap != null) {
					setImageBitmap(bitmap);
					return;
				}
			}
		}

		// A running task for an equal address is kept; one for another address is cancelled before
		// a new task starts.
		if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			if (loadTask.getKey().equals(address)) {
				return;
			}
			loadTask.cancel(true);
		}
		try {
			loadTask = new NumberAvatarTask(this, address).startLoading();
		} catch (InstantiationException e) {
			UniPhoneLog.e(this.getClass().getSimpleName(), e.getMessage());
		}
	}

	@Override
	public void onTaskComplete(app.tasks.ActivationTask<androidx.core.graphics.drawable.RoundedBitmapDrawable, String> task) {

	}

	@Override
	public View getTaskProgressView() {
		return this;
	}
}
