/*
 * Turns each ColorSpaceEvent into a Transparency message that names the invalid blend mode, added
 * to the event's element for the event's page.
 */
package com.solvalio.tb.k.d.c.transparency.rules;

import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.checks.pdfa.sections.transparency.rules.events.ColorSpaceEvent;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;

public class BlendModeIssueReporter implements Notifiable {

	@Override
	public Class<ColorSpaceEvent> getHandledEventType() {
		return ColorSpaceEvent.class;
	}

	@Override
	public void handle(Event2 event) throws PDFException {
		// Other event types are ignored, so this reporter can share a listener list with sources
		// of other events.
		if (!(event instanceof ColorSpaceEvent)) {
			return;
		}

		ColorSpaceEvent iEvent = (ColorSpaceEvent)event;
		String blendMode = iEvent.getText();

		iEvent.getElement().addMessage("Transparency", "Graphic uses invalid blend mode: " + blendMode, iEvent.getPageIndex());
	}
}
