/*
 * Adds the same missing MIME type result for every embedded file stream event. It reads nothing
 * from the stream, so a missing EF, a missing stream and a missing Subtype all give one identical
 * message.
 */
package com.solvalio.tb.embed.mime;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.parser.ConformanceException;

public class EmbeddedFileStreamMimeCheck implements Notifiable {

	@Override
	public void handle(Event2 event) throws PDFException, ConformanceException {
		if (!(event instanceof EmbeddedFileStreamContext)) {
			return;
		}
		((EmbeddedFileStreamContext) event).getDocument().getOptions()
		.addResult(new PageEntry("Embedded Files", "Embedded File Stream missing MIME type entry", -1,
				true));
	}

	@Override
	public Class<? extends Event2> getHandledEventType() {
		return EmbeddedFileStreamContext.class;
	}

}
