/*
 * Groups Subscribers by event type; dispatch passes a Notifiable to each Subscriber registered
 * under the Notifiable's exact handled type by calling addListener.
 */
package com.solvalio.tb.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleDispatcher implements Dispatcher
{

	/**
	 * Keys are exact Class objects, so a Notifiable that handles a subtype never reaches
	 * subscribers of its supertype.
	 */
	private Map<Class<? extends Event2>, List<Subscriber>> subscribers = new HashMap<Class<? extends Event2>, List<Subscriber>>();//<event type, subscriber list>;
	
	/**
	 * Only subscribers registered before this call receive the Notifiable; a later subscribe never
	 * gets it.
	 */
	public void dispatch(Notifiable event) {
		
		Class<? extends Event2> eventType = event.getHandledEventType();
		List<Subscriber> subscriberList = subscribers.get(eventType);
		
		if (subscriberList != null) {
			for (Subscriber subscriber : subscriberList) {
				subscriber.addListener(event);
			}
		}
		
	}

	
	/**
	 * Guarantees that the subscriber is notified each time the given type of event occurs.
	 * 
	 */
	public void subscribe(Subscriber subscriber) {
		
		List<Subscriber> subscriberList = subscribers.get(subscriber.getEventType());
		
		if (subscriberList == null) {
			subscriberList = new ArrayList<Subscriber>();
			subscribers.put(subscriber.getEventType(), subscriberList);
		}
		
		// There is no duplicate check, so subscribing twice makes dispatch call addListener twice
		// on the same subscriber.
		subscriberList.add(subscriber);
		
	}

}
