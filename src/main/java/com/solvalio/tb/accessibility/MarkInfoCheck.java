/*
 * Checks the document catalog's MarkInfo dictionary for PDF/UA: Marked must be the boolean true,
 * and Suspects, when present, must be the boolean false. check(Visitor) hands this shared instance
 * to the visitor, and the visitor then calls visit(CanvasContext). Each failed rule goes through
 * fail, report and createIssue and is added as an unflagged result to the context's options.
 */
package com.solvalio.tb.accessibility;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.drawing.RectangleItem;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.PageHandler;
import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.db.document.PageInfo;

public class MarkInfoCheck extends Check implements PageHandler, ComplianceCheck {
	private static MarkInfoCheck instance = new MarkInfoCheck();
	public static MarkInfoCheck getInstance() {
		return instance;
	}
	
	@Override
	public String getConformanceLevel() {
		return "MarkInfo dictionary has appropriate values.";
	}

	@Override
	public String getTitle() {
		return "PDF/UA MarkInfo dictionary";
	}

	@Override
	public void check(Visitor v) {
		v.visit(this);
	}

	@Override
	public boolean check(DocumentProvider source) {
		// True only when the source's model equals this check, under whatever equals Check
		// defines.
		return equals(source.getModel());
	}

	@Override
	public void visit(CanvasContext canvasContext) throws PDFException, ConformanceException {
		PdfObject markInfo_0 = canvasContext.getDocument().catalog.getResolved("MarkInfo");
		// A missing entry or any non-dictionary value ends the check with a single failure, since
		// neither the Marked test nor the Suspects test can run without the dictionary.
		if(!(markInfo_0 instanceof PdfDictionary)) {
			fail("MarkInfo dictionary is not present", canvasContext);
			return;
		}
		
		/*
		 * Check for MarkInfo/Marked = true (required)
		 */
		PdfDictionary markInfo = (PdfDictionary) markInfo_0;
		PdfObject markInfoMarked_0 = markInfo.getResolved("Marked");
		// Missing, non-boolean and false values all fail alike. This failure does not stop the
		// Suspects test, so one document can yield two issues.
		if(!(markInfoMarked_0 instanceof PdfBoolean) || !((PdfBoolean)markInfoMarked_0).getValue()) {
			fail("Marked entry in MarkInfo dictionary must be true", canvasContext);
		}
		
		/*
		 * Check for MarkInfo/Suspects = false, if present
		 */
		PdfObject markInfoSuspects = markInfo.getResolved("Suspects");
		// An absent Suspects entry passes. A present value fails either because it is the wrong
		// type or because it is true, so only an explicit false passes.
		if(markInfoSuspects != null) {
			if(!(markInfoSuspects instanceof PdfBoolean)) {
				fail("Suspects entry in MarkInfo is invalid", canvasContext);
			}
			else if(((PdfBoolean)markInfoSuspects).getValue()) {
				fail("Suspects entry in MarkInfo must not be true", canvasContext);
			}
		}
	}

	@Override
	public String getCheckpointName() {
		return "PDF/UA MarkInfo dictionary";
	}

	protected void fail(String s, CanvasContext cc) {
		report(s, cc, false);
	}
	
	protected void report(String s, CanvasContext cc, boolean flagged) {
		cc.getOptions().addResult(createIssue(s, cc, flagged));
	}

	protected PageInfo createIssue(String s, CanvasContext cc, boolean flagged) {
		return new RectangleItem(getCheckpointName(), s, -1, null, flagged, this) ;
	}
}
