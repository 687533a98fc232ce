/*
 * Reports missing Resources dictionaries in two places. visit(AnnotationNode) checks the page
 * dictionary's own Resources entry, and check(PageAnnotationNode) checks the effective resources.
 * On a dirty context both call getOrCreateResources(true) before reporting. check(Visitor)
 * registers the instance under both handler roles.
 */
package com.solvalio.tb.pdfa.checks;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.tb.g.annotations.AnnotationNode;
import com.solvalio.tb.g.annotations.PageAnnotationNode;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Handler;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.ResourceHandler;

public class ResourcesCheck extends Check implements ResourceHandler, Handler {

	public static final ResourcesCheck instance = new ResourcesCheck();

	@Override
	public void check(Visitor visitor) {
		visitor.visit((ResourceHandler) this);
		visitor.visit((Handler) this);
	}

	@Override
	public String getTitle() {
		return "Resources";
	}

	@Override
	public String getCheckpointName() {
		return "PDF/A-2 6.2.2, Resources dict required";
	}

	@Override
	public void visit(AnnotationNode context) throws PDFException, ConformanceException {
		// Only the page dictionary's own entry is examined here, not the effective resources used
		// by the other check.
		if (context.getPageInfo().pageDict.getResolved("Resources") == null) {
			if (context.isDirty()) {
				context.getEffectiveResources().getOrCreateResources(true);
			}
			// Unlike the factory-style checks, the entry carries the real page number from the
			// node's page info.
			context.getOptions().addResult(new PageEntry(getTitle(), "Missing Resources dictionary.", context.getPageInfo().getPageNumber(), true));
		}
	}

	@Override
	public void check(PageAnnotationNode context) throws PDFException {

		PageResources pr = context.getEffectiveResources();

		// A null resources value from the effective PageResources triggers the report.
		if (pr.getResources() == null) {
			if (context.isDirty()) {
				pr.getOrCreateResources(true);	
			}
			context.getOptions().addResult(new PageEntry(getTitle(), "Content stream missing Resources dictionary.", context.getPageInfo().getPageNumber(), true));
		}
	}

}
