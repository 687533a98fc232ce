/*
 * Handler that names one Event2 subtype; handle may throw PDF or conformance exceptions.
 */
package com.solvalio.tb.event;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.parser.ConformanceException;

public interface Notifiable
{
	void handle(Event2 event) throws PDFException, ConformanceException;
	Class<? extends Event2> getHandledEventType();
}
