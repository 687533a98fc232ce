/*
 * Calls getEmbeddedFile on each file spec event without using the result, adding no report and
 * changing nothing.
 */
package com.solvalio.tb.embed.mime;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;

public class FilespecDictionaryCheck implements Notifiable {

	public FilespecDictionaryCheck() {
	}

	@Override
	public void handle(Event2 event) throws PDFException {
		if (!(event instanceof FilespecContext)) {
			return;
		}
		((FilespecContext) event).getEmbeddedFile();
	}

	@Override
	public Class<? extends Event2> getHandledEventType() {
		return FilespecContext.class;
	}

}
