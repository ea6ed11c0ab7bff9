package com.ixsarix.uniphone;

import android.net.Uri;

/**
 * Callback for content observers to report changes
 */
public interface ContentChangeListener {
	/**
	 * The type tells observers apart. CallLogObserver passes 1.
	 */
	void onContentChanged(int type, boolean selfChange, Uri uri);
}
