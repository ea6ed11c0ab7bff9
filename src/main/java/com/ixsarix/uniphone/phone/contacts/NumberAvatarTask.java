/*
 * Loads the avatar for a phone address in the background. When PermissionHelper reports the
 * permissions granted, the address is resolved to a contact and loadContactBitmap supplies its
 * bitmap; otherwise the default contact picture is rendered. The bitmap becomes a rounded circular
 * drawable. A missing host or context, a null bitmap or any exception yields null.
 */
package com.ixsarix.uniphone.phone.contacts;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.wrappers.Contact;

import app.permission.PermissionHelper;

class NumberAvatarTask extends AvatarBitmapTask<String> {

	NumberAvatarTask(app.tasks.TaskListener<androidx.core.graphics.drawable.RoundedBitmapDrawable, String> listener, String requestKey) throws InstantiationException {
		super(listener, requestKey);
		logTag = NumberAvatarTask.class.getSimpleName();
	}

	@Override
	protected androidx.core.graphics.drawable.RoundedBitmapDrawable doInBackground(Void... voids) {
		UniPhoneLog.d(logTag, "Starting doInBackground with request: " + requestKey);
		try {
			app.tasks.TaskListener<androidx.core.graphics.drawable.RoundedBitmapDrawable, String> h = hostRef.get();
			if(h != null){
				Context context = h.getContext();
				if(context != null) {
					Bitmap bitmap;
					// Without the permissions no contact is looked up, so every address gets the
					// same default picture.
					if (PermissionHelper.arePermissionsGranted(context, 1006)) {
						Contact contact = ContactLookup.lookupContact(context, requestKey);
						UniPhoneLog.d(logTag, "Contact found: " + contact);
						bitmap = loadContactBitmap(context, contact);
					} else {
						bitmap = loadDrawableBitmap(context, DrawableRes.default_contact_picture);
					}
					if(bitmap != null){
						return makeRoundedCircular(androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), bitmap));
					}
				}
			}
		} catch (Exception e) {
			// a failed load leaves the avatar without a result
		}

		return null;
	}
}
