/*
 * Reports a reference XObject for each visited SignatureAnnotation whose resource page state has a
 * Ref entry. The visitor dispatches here through check(Visitor), visit reads the entry, and
 * reportFailure adds a RectangleItem to the annotation's options.
 */
package com.solvalio.tb.pdfua.xobject;

import com.solvalio.db.document.PageInfo;
import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.g.annotations2.SignatureAnnotation;
import com.solvalio.tb.drawing.RectangleItem;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.TextHandler;

/**
 * PDF/UA checkpoint 30 - XObjects
 * 
 * Content that is to be rendered using external graphics files shall 
 * be embedded in the PDF in the form of Form XObjects. 
 */
public class XObjectCheckpoint extends Check implements TextHandler, ComplianceCheck {
	
	/**
	 * Shared instance returned by getInstance.
	 */
	private static final XObjectCheckpoint INSTANCE = new XObjectCheckpoint();
	
    /**
     * Accessor for PDF/UA checkpoint 30 singleton. 
     * 
     * @return singleton instance of PDF/UA checkpoint 30
     */
    public static XObjectCheckpoint getInstance () {
		return INSTANCE;
	}

    
	protected void reportFailure( String description, SignatureAnnotation a) {
		addFailure(description,  a, false);
	}
	
	protected void addFailure(String description, SignatureAnnotation a,
			boolean warning) {
		a.getOptions().addResult(createFailure(description, a, warning));
	}
	
	protected PageInfo createFailure(String description,
			SignatureAnnotation a, boolean b) {
		// The item records the page number taken from the annotation's page info, so the failure
		// is tied to that page.
		return new RectangleItem(getCheckpointName(), description, a.getPageInfo().getPageNumber(), null, b, this);
	}
	
	public void check(Visitor v) {
		v.visit(this);
	}
	
	public boolean check(DocumentProvider v) {
		// True only when the provider's model is this checkpoint.
		return this.equals(v.getModel());
	}
	
	public String getCheckpointName() {
		return "PDF/UA Matterhorn Checkpoint 30: XObjects";
	}
	
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 30: XObjects";
	}
	
	public void visit(SignatureAnnotation a) throws PDFException,
			ConformanceException {
		
		PdfObject signatureRef = a.getResource().getPageState().getResolved("Ref");
		// An absent entry or an explicit PdfNull passes; any other resolved value, of any type,
		// adds one failure.
		if(signatureRef != null && ! (signatureRef instanceof PdfNull) )
			reportFailure("A reference XObject is present.", a);
		
	}

	@Override
	public String getConformanceLevel() {
		// Reuses the title as the conformance level text.
		return getTitle();
	}
}
