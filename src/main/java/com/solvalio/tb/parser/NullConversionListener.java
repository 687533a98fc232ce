/*
 * Notifiable that ignores every event it receives and reports null as its handled event type.
 */
package com.solvalio.tb.parser;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;

public class NullConversionListener implements Notifiable {

	public NullConversionListener() {
	}

	@Override
	public void handle(Event2 event) throws PDFException {

	}

	@Override
	public Class<? extends Event2> getHandledEventType() {
		return null;
	}

}
