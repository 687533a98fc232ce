/*
 * Keeps listeners in the order they were added and hands each event to every one of them in that
 * order.
 */
package com.solvalio.tb.k.d.c.transparency.rules;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.parser.ConformanceException;

import java.util.ArrayList;
import java.util.List;

public class ListenerList {

	private List<Notifiable> listeners = new ArrayList<Notifiable>();
	
	/**
	 * Duplicates are kept, so a listener added twice handles each event twice; removeListener
	 * drops only the first match.
	 */
	public void addListener(Notifiable listener) {
		listeners.add(listener);
	}
	
	public void removeListener(Notifiable listener) {
		listeners.remove(listener);
	}
	
	/**
	 * An exception from one listener stops the loop, so listeners after it do not see that event.
	 */
	public void dispatch(Event2 event) throws PDFException, ConformanceException {
		for (Notifiable listener : listeners) {
			listener.handle(event);
		}
	}
		
	public void clearListeners() {
		listeners.clear();
	}
}
