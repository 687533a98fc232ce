/*
 * Reports form XObjects that contain MCIDs and are drawn more than once across a document's pages.
 * visit walks the content operators of each page, records every drawn form whose operators include
 * a marked-content start with a numeric MCID, and reports each later draw of a recorded form. The
 * record is local to one visit call, so nothing carries over between documents. Failures go to the
 * context's options as RectangleItem entries with page -1.
 */
package com.solvalio.tb.pdfua.xobject;

import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.BeginMarkedContentOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.drawing.RectangleItem;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.PageInfo;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.PageHandler;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FormMcidCheckpoint extends Check implements PageHandler,
		ComplianceCheck {

	/**
	 * Shared instance returned by getInstance.
	 */
	private static FormMcidCheckpoint INSTANCE = new FormMcidCheckpoint();

	public static FormMcidCheckpoint getInstance () {
		return INSTANCE;
	}
	
	@Override
	public void check(Visitor v) {
		v.visit(this);
		
	}

	@Override
	public boolean check(DocumentProvider v) {
		// True only when the provider's model is this checkpoint.
		return this.equals(v.getModel());

	}

	@Override
	public String getCheckpointName() {
		return "PDF/UA Matterhorn Checkpoint 30: XObjects";
	}

	/**
	 * Gives the failure-condition title, while issues carry the getCheckpointName text.
	 */
	public String toString() {
		return getTitle();
	}
	

	protected void reportFailure(String description, CanvasContext f) {
		addFailure(description, f, false);	
	}

	protected void addFailure(String description, CanvasContext f,
			boolean warning) {
		f.getOptions().addResult(createFailure(description, f, warning));
	}
	
	protected com.solvalio.db.document.PageInfo createFailure(String description,
			CanvasContext f, boolean warning) {
		
		// Each item gets page -1 and no rectangle, whichever page held the repeated draw.
		return new RectangleItem(getCheckpointName(), description, -1, null, warning, this);
	}
	
	public String getConformanceLevel() {
		return "Form XObject contains MCIDs and is referenced more than once.";
	}

	@Override
	public void visit(CanvasContext h) throws PDFException,
			ConformanceException {
	
		// Holds only forms already found to contain an MCID; forms without one are never added, so
		// they are rescanned on every draw and never reported.
		Set<PdfDictionary> referenced = new HashSet<PdfDictionary>();
		Iterator iterator = h.getDocument().pages.iterator();
		while(iterator.hasNext()) {
			PageInfo pageData = (PageInfo) iterator.next();
			
			for(ContentOperator op : pageData.page.getContents(true)) {
				if(op instanceof XObjectOperator) {
					PdfDictionary formDict = ((XObjectOperator)op).getXObject().getDictionary();
					// Example: a form with MCIDs drawn on three pages is recorded at its first
					// draw and reported at the second and third, giving two failures.
					if(referenced.contains(formDict)) {
						// this form was already seen with MCIDs
						reportFailure("Form XObject contains MCIDs and is referenced more than once.", h);
						continue;
					}
					
					// The scan stops at the first BeginMarkedContentOperator whose properties
					// dictionary has a numeric MCID, because one is enough to record the form.
					for(ContentOperator f : ((XObjectOperator)op).getXObject().getOperators()) {
						if(f instanceof BeginMarkedContentOperator) {
							PdfObject opData = ((BeginMarkedContentOperator)f).getProperties();
							if(opData instanceof PdfDictionary) {
								if(((PdfDictionary)opData).getResolved("MCID") instanceof PdfNumber2) {
									referenced.add(formDict);
									
									break;
								}
							}
						}
					}
					
				}
			}
			
		}
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Failure Condition 30-002";
	}

}
