/*
 * Shows a conversation's avatar. A bitmap cached under the thread id is shown at once; otherwise a
 * ConversationAvatarTask builds the group picture and sets it on this view itself.
 */
package com.ixsarix.uniphone.phone.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.sms.Conversation;

public class ConversationAvatar extends AppCompatImageView implements app.tasks.TaskListener<androidx.core.graphics.drawable.RoundedBitmapDrawable, Conversation> {
	private app.tasks.ActivationTask<androidx.core.graphics.drawable.RoundedBitmapDrawable, Conversation> loadTask;

	public ConversationAvatar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAvatar(Conversation info) {
		String threadId = info.getThreadId();
		Bitmap bitmap = AvatarBitmapCache.getBitmap(threadId);
		if(bitmap != null) {
			setImageBitmap(bitmap);
		} else {
			// A still-running task for an equal conversation is left alone. One for a different
			// conversation is cancelled before the new task starts, so the view ends up with the
			// latest request.
			if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
				if (loadTask.getKey().equals(info)) {
					return;
				}
				loadTask.cancel(true);
			}
			try {
				loadTask = new ConversationAvatarTask(this, info).startLoading();
			} catch (InstantiationException e) {
				UniPhoneLog.e(this.getClass().getSimpleName(), e.getMessage());
			}
		}
	}

	@Override
	public void onTaskComplete(app.tasks.ActivationTask<androidx.core.graphics.drawable.RoundedBitmapDrawable, Conversation> task) {

	}

	@Override
	public View getTaskProgressView() {
		return this;
	}
}
