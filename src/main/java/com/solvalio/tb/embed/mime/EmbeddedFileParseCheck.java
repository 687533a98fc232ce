/*
 * Opens each embedded file from a file spec event as a PDF and runs it through the PDF/A-1b
 * conversion, then the PDF/A-2b conversion. If either run returns an empty page list, the file
 * passes and nothing is sent. Otherwise the check publishes an EmbeddedFileContext to its
 * listeners, where PdfaEmbeddedFileCheck reports it. The same happens when opening or converting
 * throws PDFException or IOException.
 */
package com.solvalio.tb.embed.mime;

import com.solvalio.db.PreflightSupport;
import com.solvalio.db.compliance.PdfA2bVerifier;
import com.solvalio.db.compliance.PdfAConversions;
import com.solvalio.db.compliance.Pdfa1bVerifier;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.k.d.c.transparency.rules.ListenerList;

import java.io.IOException;

public class EmbeddedFileParseCheck extends ListenerList implements Subscriber, Notifiable {

	@Override
	public Class<? extends Event2> getEventType() {
		return EmbeddedFileContext.class;
	}

	@Override
	public void handle(Event2 event) throws PDFException, ConformanceException {
		if (!(event instanceof FilespecContext)) {
			return;
		}
		FilespecContext file = (FilespecContext) event;
		IEmbeddedFile ef = file.getEmbeddedFile();
		try {
			ProcessDocument doc = PreflightSupport.openDocument(ef.getInputStream(), null);
			// The 2b run happens only when the 1b run listed pages. Each run wraps the same opened
			// document in its own PdfaDocument.
			if (PdfAConversions.convert(new Pdfa1bVerifier(), new com.solvalio.tb.parser.PdfaDocument(doc, false), null).getPages().isEmpty()) {
				return;
			}
			if (PdfAConversions.convert(new PdfA2bVerifier(), new com.solvalio.tb.parser.PdfaDocument(doc, false), null).getPages().isEmpty()) {
				return;
			}
		} catch (PDFException | IOException e) {
			// an unreadable embedded file is reported like a non-compliant one
		}
		// The published event exposes only the spec's document, not the file itself.
		dispatch(new EmbeddedFileContext() {
			@Override
			public Context2 getDocument() {
				return file.getDocument();
			}});		
	}

	@Override
	public Class<? extends Event2> getHandledEventType() {
		return FilespecContext.class;
	}
}
