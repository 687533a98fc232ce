/*
 * Scans the whole structure tree breadth first from its top-level elements and reports one failure
 * for each Formula element whose alternate text is null. Failures are added to the context's
 * options as RectangleItem results built with this check's checkpoint name. check(Visitor) hands
 * the check to the visitor, and check(DocumentProvider) holds only when the document's model
 * equals this instance.
 */
package com.solvalio.tb.accessibility;

import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.db.document.PageInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.drawing.RectangleItem;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.structure.StructNode;
import com.solvalio.tb.structure.StructTree;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.PageHandler;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class FormulaAltTextCheck extends Check implements PageHandler, ComplianceCheck {
	private static FormulaAltTextCheck INSTANCE = new FormulaAltTextCheck();

	public static FormulaAltTextCheck getInstance(){
		return INSTANCE;
	}
	
	@Override
	public void visit(CanvasContext getter) throws PDFException, ConformanceException{
		StructTree tree = getter.getDocument().getStructTree();
		List<StructNode> topLevel = tree.getElements();
		// Each removed node appends its children to the tail, which gives breadth-first order; an
		// empty top level leaves nothing to check.
		Deque<StructNode> searchQueue = new ArrayDeque<StructNode>(topLevel);
		
		while (!searchQueue.isEmpty()){
			StructNode next = searchQueue.removeFirst();
			if ("Formula".equals(next.getStandardType())){
				// Only a null alternate text is reported here.
				if (next.getAlternateText() == null){
					// Every failing Formula adds its own result, and each result is tied to the
					// same context, not to the element.
					reportFailure("Formula tag is missing an Alt attribute.", getter);
				}
			}
			searchQueue.addAll(next.getChildren());
			
		}
	}

	@Override
	public String getConformanceLevel() {
		return "A Formula tag is missing an Alt attribute.";
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Failure Condition 17-002";
	}

	protected void reportFailure(String failure, CanvasContext node) {
		addFailure(failure, node, false);
	}

	protected void addFailure(String failure, CanvasContext node, boolean element) {
		node.getOptions().addResult(createFailure(failure, node, element));
	}

	protected PageInfo createFailure(String failure, CanvasContext context, boolean element) {
		return new RectangleItem(getCheckpointName(), failure, -1, null, element, this);
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean check(DocumentProvider document) {
		// Applicability is decided by equals against the document's model, so it holds only when
		// that model compares equal to this check.
		return equals(document.getModel());
	}

	@Override
	public String getCheckpointName() {
		return "Matterhorn Checkpoint 13: Graphics";
	}
}
