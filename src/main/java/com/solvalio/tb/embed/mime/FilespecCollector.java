/*
 * Turns the drawing traversal into file spec events. Each visited dictionary whose type is
 * Filespec and that has an EF entry is sent to this list's listeners as a FilespecContext. The
 * event carries an EmbeddedFile built from that dictionary, and the other checks here consume
 * these events.
 */
package com.solvalio.tb.embed.mime;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.rb.document.EmbeddedFile;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.g.visit.DictionaryNode;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.k.d.c.transparency.rules.ListenerList;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.DrawingHandler;

public class FilespecCollector extends ListenerList implements Subscriber, DrawingHandler {

	@Override
	public Class<? extends Event2> getEventType() {
		return FilespecContext.class;
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}

	@Override
	public void visit(final DictionaryNode dict) throws PDFException, ConformanceException {
		final PdfDictionary dd = dict.getDictionary();
		PdfName type = (PdfName) dd.getResolved("type");
		if (type != null && type.isNameEqual("Filespec")) {
			if (dd.getResolved("EF") != null) {
				// Built once per matching dictionary, so every listener of the event gets the same
				// EmbeddedFile object.
				final EmbeddedFile embedded = EmbeddedFile.fromFileSpec(dd);
				dispatch(new FilespecContext() {
					@Override
					public IEmbeddedFile getEmbeddedFile() {
						return embedded;
					}

					@Override
					public Context2 getDocument() {
						// The visited node itself serves as the event's document context.
						return dict;
					}

					@Override
					public PdfDictionary getDictionary() {
						return dd;
					}
				});
			}
		}
	}

}
