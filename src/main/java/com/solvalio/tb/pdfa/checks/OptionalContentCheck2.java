/*
 * For each CanvasContext visit, reports optional content when the document catalog resolves an
 * "ocproperties" entry. When the context is dirty, the entry is removed with a case-insensitive
 * removal before the result is added, so the finding is reported even when it has just been
 * removed.
 */
package com.solvalio.tb.pdfa.checks;

import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.PageHandler;

public class OptionalContentCheck2 extends Check implements PageHandler {
	public static final OptionalContentCheck2 instance = new OptionalContentCheck2();

	@Override
	public String getTitle() {
		return "Optional Content";
	}

	@Override
	public String getCheckpointName() {
		return "PDFA_6_1_13";
	}
	
	private PageInfo optionalContentError() {
		return new PageEntry(getTitle(), "Optional content not allowed", -1, true);
	}

	@Override
	public void visit(CanvasContext context) throws PDFException {
		PdfaDocument doc = context.getDocument();
		ErrorHandler eh = context.getOptions();
		if (doc.catalog.getResolved("ocproperties") != null) {
			if (context.isDirty()) doc.catalog.removeIgnoreCase("ocproperties");
			eh.addResult(optionalContentError());
		}
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}

}
