/*
 * Passes a file spec to the configured handler only when its dictionary has no AFRelationship
 * entry. The handler then either writes a default or reports the gap.
 */
package com.solvalio.tb.embed.mime;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.parser.ConformanceException;

public class AfRelationshipCheck implements Notifiable {

	private AfRelationshipHandler handler;
	
	public AfRelationshipCheck(AfRelationshipHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void handle(Event2 event) throws PDFException, ConformanceException {
		if (!(event instanceof FilespecContext)) {
			return;
		}
		FilespecContext ctx = (FilespecContext) event;
		PdfObject rel = ctx.getDictionary().getResolved("AFRelationship");
		// Any present value counts as specified, whatever its type or name.
		if (rel == null) {
			handler.apply(ctx);
		}
	}

	@Override
	public Class<? extends Event2> getHandledEventType() {
		return FilespecContext.class;
	}

}
