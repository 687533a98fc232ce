/*
 * Turns each EmbeddedFileContext from EmbeddedFileParseCheck into a result saying an embedded file
 * is neither PDF/A-1b nor PDF/A-2b compliant.
 */
package com.solvalio.tb.embed.mime;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;

public class PdfaEmbeddedFileCheck implements Notifiable {

	@Override
	public void handle(Event2 event) throws PDFException {
		if (!(event instanceof EmbeddedFileContext)) {
			return;
		}
		EmbeddedFileContext file = (EmbeddedFileContext) event;
		// Unlike the other embedded file results here, this one passes 0 and false instead of -1
		// and true.
		file.getDocument().getOptions().addResult(new PageEntry("Embedded Files",
				"Embedded file found but it isn't PDF/A-1b or PDF/A-2b compliant", 0, false));
	}

	@Override
	public Class<? extends Event2> getHandledEventType() {
		return EmbeddedFileContext.class;
	}

}
