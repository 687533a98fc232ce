/*
 * Follows each file spec event from the EF dictionary down to its F stream and that stream's
 * Subtype. If any link is absent or of the wrong type, or the Subtype is not a name with a
 * non-null value, it publishes one EmbeddedFileStreamContext for the spec and stops. A named
 * Subtype ends handling silently. All three dispatches build identical events, so listeners can't
 * tell which step failed.
 */
package com.solvalio.tb.embed.mime;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.k.d.c.transparency.rules.ListenerList;

public class FileStreamSubtypeCheck extends ListenerList implements Notifiable, Subscriber {

	@Override
	public void handle(Event2 event) throws PDFException, ConformanceException {
		if (!(event instanceof FilespecContext)) {
			return;
		}
		final FilespecContext context = (FilespecContext) event;
		PdfObject value = context.getDictionary().getResolved("EF");
		// Null and non-dictionary values are treated alike; for example, an EF that is an array
		// dispatches here.
		if (!(value instanceof PdfDictionary)) {
			dispatch(new EmbeddedFileStreamContext() {

				@Override
				public IEmbeddedFile getEmbeddedFile() {
					return context.getEmbeddedFile();
				}

				@Override
				public Context2 getDocument() {
					return context.getDocument();
				}

				@Override
				public PdfDictionary getDictionary() {
					return context.getDictionary();
				}

			});
			return;
		}
		PdfObject value2 = ((PdfDictionary) value).getResolved("F");
		// Only the F entry of EF is looked at; a UF stream is not checked.
		if (!(value2 instanceof PdfStream)) {
			dispatch(new EmbeddedFileStreamContext() {

				@Override
				public IEmbeddedFile getEmbeddedFile() {
					return context.getEmbeddedFile();
				}

				@Override
				public Context2 getDocument() {
					return context.getDocument();
				}

				@Override
				public PdfDictionary getDictionary() {
					return context.getDictionary();
				}

			});
			return;
		}
		PdfObject sub = ((PdfStream) value2).getResolved("Subtype");
		// Only the presence of a name is tested, not whether it is a real MIME type, so a name
		// like Foo passes.
		if (sub instanceof PdfName && ((PdfName) sub).getName() != null) {
			return;
		} else {
			dispatch(new EmbeddedFileStreamContext() {

				@Override
				public IEmbeddedFile getEmbeddedFile() {
					return context.getEmbeddedFile();
				}

				@Override
				public Context2 getDocument() {
					return context.getDocument();
				}

				@Override
				public PdfDictionary getDictionary() {
					return context.getDictionary();
				}

			});
			return;
		}
	}

	@Override
	public Class<? extends Event2> getHandledEventType() {
		return FilespecContext.class;
	}

	/**
	 * This is the event type this class publishes to its listeners. getHandledEventType above is the
	 * type it consumes.
	 */
	@Override
	public Class<? extends Event2> getEventType() {
		return EmbeddedFileStreamContext.class;
	}

}
