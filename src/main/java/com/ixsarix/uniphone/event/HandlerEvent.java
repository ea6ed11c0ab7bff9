package com.ixsarix.uniphone.event;

import android.os.Handler;

/**
 * An event that is handed to a handler instead of a message
 *
 */
public abstract class HandlerEvent {
	
	/**
	 * Each subclass decides whether the given handler is one it can act on.
	 */
	public abstract void doHandleEvent(Handler handler);

}
