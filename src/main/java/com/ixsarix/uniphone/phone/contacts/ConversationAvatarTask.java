/*
 * Builds a conversation's avatar in the background from its thread id and addresses. A bitmap
 * cached under the thread id is reused; otherwise createGroupBitmap composes one, which is cached
 * under that id. The bitmap is wrapped in a circular drawable. An empty thread id, a missing host
 * or context, or any exception yields null, which shows the default picture.
 */
package com.ixsarix.uniphone.phone.contacts;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.sms.Conversation;

class ConversationAvatarTask extends AvatarBitmapTask<Conversation> {

	ConversationAvatarTask(app.tasks.TaskListener<androidx.core.graphics.drawable.RoundedBitmapDrawable,Conversation> listener, Conversation requestKey) throws InstantiationException {
		super(listener, requestKey);
		logTag = ConversationAvatarTask.class.getSimpleName();
	}

	@Override
	protected androidx.core.graphics.drawable.RoundedBitmapDrawable doInBackground(Void... voids) {
		UniPhoneLog.d(logTag, "Starting doInBackground with request: " + requestKey);
		try {
			app.tasks.TaskListener<androidx.core.graphics.drawable.RoundedBitmapDrawable, Conversation> h = hostRef.get();
			if(h != null){
				Context context = h.getContext();
				if(context != null) {
					Bitmap bitmap;
					String threadId = requestKey.getThreadId();
					if(threadId.length() > 0){
						bitmap = AvatarBitmapCache.getBitmap(threadId);
						if(bitmap == null) {
							UniPhoneLog.d(logTag, "ThreadId was not found in cache: " + requestKey);
							bitmap = createGroupBitmap(context, requestKey.getAddresses());
							// A null group bitmap, as from an empty address list, is not cached,
							// so a later call tries again.
							if (bitmap != null) {
								AvatarBitmapCache.putBitmap(threadId, threadId, bitmap);
							}
						}
						if(bitmap != null){
							return makeCircular(androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), bitmap));
						}
					}
				}
			}
		} catch (Exception e) {
			// a failed load leaves the avatar without a result
		}

		return null;
	}


}
