/*
 * Lets a subclass act on an SmsEventHandler when the event is delivered to one.
 */
package com.ixsarix.uniphone.event;

import android.os.Handler;

import com.ixsarix.uniphone.sms.SmsEventHandler;

/**
 * Sms handler event
 *
 */
public abstract class SmsHandlerEvent extends HandlerEvent {

	@Override
	public void doHandleEvent(Handler handler) {
		// Any other Handler type is ignored without error.
		if(handler instanceof SmsEventHandler) {
			final SmsEventHandler smsEventHandler = (SmsEventHandler)handler;
			handleEvent(smsEventHandler);
		}
	}
	
	protected abstract void handleEvent(SmsEventHandler smsEventHandler);

}
