/*
 * Records each BlendingIssue as a Transparency page entry on the options of the event's page,
 * using the event's message and page index. Other event types are ignored.
 */
package com.solvalio.tb.k.d.c.transparency.rules;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.checks.pdfa.sections.transparency.rules.events.BlendingIssue;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;

public class ObjectIssueReporter implements Notifiable {
	@Override
	public Class<BlendingIssue> getHandledEventType() {
		return BlendingIssue.class;
	}

	@Override
	public void handle(Event2 event) throws PDFException {
		// The type test guards the cast, since a listener may be handed any event.
		if (!(event instanceof BlendingIssue)) {
			return;
		}

		BlendingIssue bEvent = (BlendingIssue)event;
		bEvent.getPage().getOptions().addResult(new PageEntry("Transparency", bEvent.getMessage(), bEvent.getPageIndex(), false, false));
	}

}
