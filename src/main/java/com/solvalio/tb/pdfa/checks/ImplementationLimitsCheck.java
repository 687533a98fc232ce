/*
 * Reports any array reached through a ScalarNode that holds more than 8191 elements. When the node
 * is dirty, the array is truncated to 8191 before the result is added.
 */
package com.solvalio.tb.pdfa.checks;

import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.tb.g.visit.ScalarNode;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.ShapeHandler;

/**
 * Corresponds to rule ID PDFA_6_1_12.
 */

public class ImplementationLimitsCheck extends Check implements ShapeHandler {

	public static final ImplementationLimitsCheck instance = new ImplementationLimitsCheck();

	@Override
	public String getTitle() {
		return "Implementation Limits";
	}

	@Override
	public String getCheckpointName() {
		return "PDFA_6_1_12";
	}
	
	
	private PageInfo arrayLimitError() {
		return new PageEntry(getTitle(), "array contains more than 8191 elements.", -1, true);
	}

	@Override
	public void visit(ScalarNode context) {
		PdfArray arr = context.getScalar();
		
		// 8191 elements pass and 8192 fail. The entry carries page -1 and flag true.
		if (arr.size() > 8191) {
			if (context.isDirty()) arr.truncate(8191);
			context.getOptions().addResult(arrayLimitError());
		}
	}
	
	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}


}
