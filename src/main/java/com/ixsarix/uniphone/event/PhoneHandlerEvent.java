/*
 * Lets a subclass act on a CallQueue when the event is delivered to one.
 */
package com.ixsarix.uniphone.event;

import android.os.Handler;

import com.ixsarix.uniphone.phone.CallQueue;

/**
 * Event that is only handled by a CallQueue
 *
 */
public abstract class PhoneHandlerEvent extends HandlerEvent {

	@Override
	public void doHandleEvent(Handler handler) {
		// Any other Handler type gets no call and no error.
		if(handler instanceof CallQueue) {
			final CallQueue callQueue = (CallQueue)handler;
			
			handleEvent(callQueue);			
		}
	}
	
	protected abstract void handleEvent(CallQueue callQueue);

}
