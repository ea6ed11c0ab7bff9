package com.ixsarix.uniphone.phone.contacts;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixsarix.uniphone.wrappers.Contact;

class ContactAvatarTask extends AvatarBitmapTask<Contact> {

	ContactAvatarTask(tasks.TaskListener<avatar.AvatarDrawable,Contact> listener, Contact requestKey) throws InstantiationException {
		super(listener, requestKey);
	}

	@Override
	protected avatar.AvatarDrawable doInBackground(Void... voids) {
		// Any exception gives a null result, and the view then shows the default picture.
		try {
			tasks.TaskListener<avatar.AvatarDrawable, Contact> h = hostRef.get();
			if(h != null){
				Context context = h.getContext();
				if(context != null) {
					Bitmap bitmap = loadContactBitmap(context, requestKey);
					if(bitmap != null){
						return makeRoundedCircular(avatar.AvatarFactory.create(context.getResources(), bitmap));
					}
				}
			}
		} catch (Exception e) {
			// a failed load leaves the avatar without a result
		}


		return null;
	}

}
