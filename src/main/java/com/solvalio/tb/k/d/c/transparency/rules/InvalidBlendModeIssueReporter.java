/*
 * Records each ColorSpaceEvent as a Transparency page entry on the event's element, naming the
 * invalid blend mode. Other event types are ignored.
 */
package com.solvalio.tb.k.d.c.transparency.rules;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.checks.pdfa.sections.transparency.rules.events.ColorSpaceEvent;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;

public class InvalidBlendModeIssueReporter implements Notifiable {

	@Override
	public Class<ColorSpaceEvent> getHandledEventType() {
		return ColorSpaceEvent.class;
	}

	@Override
	public void handle(Event2 event) throws PDFException {
		if (!(event instanceof ColorSpaceEvent)) {
			return;
		}

		ColorSpaceEvent invalidEvent = (ColorSpaceEvent)event;
		String blendMode = invalidEvent.getText();

		// Adds a PageEntry result object instead of a message, with both trailing flags false for
		// every report.
		invalidEvent.getElement().addResult(new PageEntry("Transparency", "Graphic uses invalid blend mode: " + blendMode, invalidEvent.getPageIndex(), false, false));
	}
}
