package app.contacts;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.notify.MissedCallInfo;

import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.NotificationData;
import com.ixsarix.uniphone.NotificationHelper;
import com.ixsarix.uniphone.UniPhoneService;

import app.platform.DeviceChecks;

/**
 * AsyncTask to load the caller photo for a notification.
 */
public class PhotoLoadTask extends AsyncTask<MissedCallInfo, Void, Bitmap> {
	private final NotificationData owner;

	public PhotoLoadTask(NotificationData owner) {
		this.owner = owner;
	}

	/**
	 * Runs on the UI thread after background process is completed.
	 * Posts the notification with the caller photo. If the photo is not available,
	 * a regular icon may be set instead.
	 *
	 * @param mPhoto photo result of background process.
	 */
	@SuppressLint("SwitchIntDef")
	@Override
	protected void onPostExecute(Bitmap mPhoto) {
		if (mPhoto != null) {
			owner.setLargeIcon(mPhoto);
		} else {
			// Fallback icons are chosen by notification id only on devices using resource icons;
			// elsewhere a missing photo leaves the large icon unset.
			if (DeviceChecks.usesResourceIcons()) {
				switch (owner.getNotificationId()) {
					case 4:
						owner.setLargeIconResource(DrawableRes.ic_call_missed_48dp);
						break;
					case 7:
						owner.setLargeIconResource(DrawableRes.ic_sms_missed_48dp);
						break;
					case 3:
						owner.setLargeIconResource(DrawableRes.ic_enabled_48dp);
						break;
					case 5:
						owner.setLargeIconResource(DrawableRes.ic_phone_in_talk_48dp);
						break;
					default:
						owner.setLargeIconResource(DrawableRes.ic_warning_48dp);
						break;
				}
			}
		}
		// The notification is posted whether or not a photo or fallback icon was set.
		owner.setTicker("status");
		NotificationHelper.showNotification(owner);
	}

	/**
	 * Load the caller photo.
	 *
	 * @param info caller info
	 * @return photo of the caller.
	 */
	@Override
	protected Bitmap doInBackground(MissedCallInfo... info) {
		// On resource-icon devices the photo is never loaded, so onPostExecute always takes the
		// icon fallback there.
		if (!DeviceChecks.usesResourceIcons()) {
			UniPhoneService instance = UniPhoneService.getInstance();
			// Without a running service instance there is no context to load from, so the result
			// is null.
			if (instance != null)
				return info[0].loadPhoto(instance);
		}
		return null;
	}
}
