/*
 * Contract for pairing Notifiable handlers with Subscribers that are registered per event type.
 */
package com.solvalio.tb.event;

public interface Dispatcher
{
	void dispatch(Notifiable event);
	
	void subscribe(Subscriber subscriber);
}
