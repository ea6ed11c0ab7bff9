package app.notify;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * What a missed-call or missed-SMS notification shows: how many, from whom, and the photo for its
 * large icon.
 */
public interface MissedCallInfo {

    /**
     * Loads the photo for the notification's large icon; runs off the UI thread.
     */
    Bitmap loadPhoto(Context context);

    /**
     * Number of missed calls or messages the notification counts.
     */
    int getCount();

    /**
     * The sender names as one line, e.g. "Ann (2), Bob".
     */
    String getNames();
}
