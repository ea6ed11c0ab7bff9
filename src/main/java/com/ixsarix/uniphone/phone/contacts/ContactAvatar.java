/*
 * Shows one contact's avatar. setAvatar uses a cached bitmap when there is one; otherwise it
 * starts a ContactAvatarTask with this view as host, and the task draws its result into the view
 * through getTaskProgressView.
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

public class ContactAvatar extends AppCompatImageView implements app.tasks.TaskListener<androidx.core.graphics.drawable.RoundedBitmapDrawable, Contact>, app.tasks.ContactListHost<androidx.core.graphics.drawable.RoundedBitmapDrawable,Contact> {
	private app.tasks.ActivationTask<androidx.core.graphics.drawable.RoundedBitmapDrawable, Contact> loadTask;

	public ContactAvatar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAvatar(Contact contact){
		String lookupKey = contact.getLookupKey();
		// A contact without a lookup key first gets an icon chosen by its type.
		if(lookupKey.length() <= 0) {
			if(contact.getType() == Contact.CONTACT_TYPE_GATE_PHONE){
				setImageResource(DrawableRes.ic_incoming_call_gate_phone);
			} else if(contact.getType() == Contact.CONTACT_TYPE_HOME_ALARM){
				setImageResource(DrawableRes.ic_home_alarm_call);
			} else {
				setImageResource(DrawableRes.default_contact_picture);
			}
		}
		Bitmap bitmap = AvatarBitmapCache.getBitmap(lookupKey);
		if(bitmap != null) {
			setImageBitmap(bitmap);
			return;
		}
		// A running task for the very same Contact object, compared by reference, is kept. A task
		// for another contact is cancelled, so its late result cannot overwrite this one.
		if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			if (loadTask.getKey() == contact) {
				return;
			}
			loadTask.cancel(true);
		}
		try {
			loadTask = new ContactAvatarTask(this, contact).startLoading();
		} catch (InstantiationException e) {
			UniPhoneLog.e(this.getClass().getSimpleName(), e.getMessage());
		}
	}

	@Override
	public void onContactsLoaded(app.tasks.ContactsTaskResult<androidx.core.graphics.drawable.RoundedBitmapDrawable, Contact> result) {

	}

	/**
	 * Nothing is left to do here: AvatarBitmapTask has already set the image on this view before
	 * calling back.
	 */
	@Override
	public void onTaskComplete(app.tasks.ActivationTask<androidx.core.graphics.drawable.RoundedBitmapDrawable, Contact> task) {

	}

	@Override
	public View getTaskProgressView() {
		return this;
	}
}
