/*
 * Turns each BlendingIssue into a Transparency message on the options of the event's page, using
 * the event's own text and page index.
 */
package com.solvalio.tb.k.d.c.transparency.rules;

import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.checks.pdfa.sections.transparency.rules.events.BlendingIssue;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;

public class GraphicIssueReporter implements Notifiable {

	@Override
	public Class<BlendingIssue> getHandledEventType() {
		return BlendingIssue.class;
	}

	@Override
	public void handle(Event2 event) throws PDFException {
		// Events of any other type are skipped without a report.
		if (!(event instanceof BlendingIssue)) {
			return;
		}

		BlendingIssue iEvent = (BlendingIssue)event;
		iEvent.getPage().getOptions().addMessage("Transparency", iEvent.getMessage(), iEvent.getPageIndex());
		
	}

}
