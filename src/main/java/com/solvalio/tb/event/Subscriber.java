/*
 * Holds Notifiable listeners for one event type, which dispatchers read through getEventType.
 */
package com.solvalio.tb.event;

public interface Subscriber
{
	void addListener(Notifiable listener);
	void removeListener(Notifiable listener);
	Class<? extends Event2> getEventType();
}
