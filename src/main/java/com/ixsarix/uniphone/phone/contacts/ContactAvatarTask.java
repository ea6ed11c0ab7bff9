/*
 * Loads one contact's avatar in the background. loadContactBitmap yields a bitmap and
 * makeRoundedCircular wraps it in a circular drawable. A missing host or context, a null bitmap or
 * any exception returns null, and onPostExecute then shows the default contact picture.
 */
package com.ixsarix.uniphone.phone.contacts;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixsarix.uniphone.wrappers.Contact;

class ContactAvatarTask extends AvatarBitmapTask<Contact> {

	ContactAvatarTask(app.tasks.TaskListener<androidx.core.graphics.drawable.RoundedBitmapDrawable,Contact> listener, Contact requestKey) throws InstantiationException {
		super(listener, requestKey);
	}

	@Override
	protected androidx.core.graphics.drawable.RoundedBitmapDrawable doInBackground(Void... voids) {
		try {
			app.tasks.TaskListener<androidx.core.graphics.drawable.RoundedBitmapDrawable, Contact> h = hostRef.get();
			if(h != null){
				Context context = h.getContext();
				if(context != null) {
					Bitmap bitmap = loadContactBitmap(context, requestKey);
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
