/*
 * Reports an AA entry in the document catalog and, in dirty mode, deletes it; the check registers
 * only as a page handler and runs once per canvas visit.
 */
package com.solvalio.preflight.checks.pdfa.sections.actions;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.PageHandler;
import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.model.PageEntry;

public class TriggerEventsCheck extends Check implements PageHandler {

	public static final TriggerEventsCheck INSTANCE = new TriggerEventsCheck();

	/* (non-Javadoc)
	 * @see com.solvalio.preflight.checks.Check#getTitle()
	 */
	@Override
	public String getTitle() {
		return "Trigger events";
	}

	/* (non-Javadoc)
	 * @see com.solvalio.preflight.checks.Check#getCheckpointName()
	 */
	@Override
	public String getCheckpointName() {
		return "PDFA_6_6_2";
	}
	
	private PageInfo createAdditionalActionsError(PdfDictionary actions) {
		// Always page -1, because the entry belongs to the catalog and not to a page.
		return new PageEntry(getTitle(), "Additional Actions entry not allowed in Catalog dictionary.", -1, true);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.tb.visitor.node.PageHandler#visit(com.solvalio.tb.content.CanvasContext)
	 */
	@Override
	public void visit(CanvasContext pc) throws PDFException {
		// Any non-null AA value counts, whatever it contains; the report is added before the
		// removal, so it stays even when the entry is fixed.
		if (pc.getDocument().catalog.getResolved("AA") != null) {
			pc.getOptions().addResult(createAdditionalActionsError(pc.getDocument().catalog));
			if (pc.isDirty()) {
				pc.getDocument().catalog.removeIgnoreCase("AA");
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.solvalio.preflight.checks.Check#check(com.solvalio.tb.visitor.Visitor)
	 */
	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}
}
