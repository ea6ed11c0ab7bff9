/*
 * Registers itself on the call log URI and its descendants when constructed, and unregisters
 * before the parent clears its listeners.
 */
package com.ixsarix.uniphone;

import android.content.ContentResolver;
import android.provider.CallLog;

class CallLogObserver extends DatabaseContentObserver {

	private final ContentResolver resolver;

	CallLogObserver(ContentResolver resolver) {
		super(1);
		this.resolver = resolver;
		resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, this);
	}

	@Override
	public void clearListeners() {
		resolver.unregisterContentObserver(this);
		super.clearListeners();
	}
}
