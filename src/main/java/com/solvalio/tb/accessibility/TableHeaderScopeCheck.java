/*
 * Walks the structure tree breadth first from its top-level elements and, for each Table element,
 * walks that table's descendants breadth first, classing each one as TH or not. A failure message
 * becomes a RectangleItem added to the context's options, as in the other checks. check(Visitor)
 * hands the check to the visitor, and check(DocumentProvider) holds only when the document model
 * equals this check.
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
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableHeaderScopeCheck extends Check implements PageHandler, ComplianceCheck {

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean check(DocumentProvider document) {
		return equals(document.getModel());
	}
	
	@Override
	public String getCheckpointName() {
		return "Matterhorn Checkpoint 15: Tables";
	}

	@Override
	public String toString() {
		return getTitle();
	}

	protected void reportFailure(String failure, CanvasContext node) {
		// Passes false for element; addFailure lets a caller choose that flag.
		addFailure(failure, node, false);
	}

	protected void addFailure(String failure, CanvasContext node, boolean element) {
		node.getOptions().addResult(createFailure(failure, node, element));
	}

	protected PageInfo createFailure(String failure, CanvasContext context, boolean element) {
		return new RectangleItem(getCheckpointName(), failure, -1, null, element, this);
	}
	
	@Override
	public String getConformanceLevel() {
		return "In a table not organized with Headers attributes and IDs, a TH cell does not contain a Scope attribute.";
	}

	@Override
	public void visit(CanvasContext context) throws PDFException, ConformanceException {
		StructTree tree = context.getDocument().getStructTree();
		List<StructNode> topLevel = tree.getElements();
		Deque<StructNode> searchQueue = new ArrayDeque<StructNode>(topLevel);
		
		while (!searchQueue.isEmpty()){
			StructNode node = searchQueue.removeFirst();
			// A table nested inside another is reached by the outer table's own walk and again
			// here, because this queue goes on into the table's children.
			if ("Table".equals(node.getStandardType())) {
				checkTable(node, context);
			}
			searchQueue.addAll(node.getChildren());
		}
	}

	private void checkTable(StructNode table, CanvasContext context) throws PDFException {
		Map<Integer, StructNode[]> rowGrid = new HashMap<Integer, StructNode[]>();
		List<StructNode> headers = new ArrayList<StructNode>();
		
		// The walk starts from the table's children, so the table node itself is never classed.
		Deque<StructNode> searchQueue = new ArrayDeque<StructNode>(table.getChildren());
		while (! searchQueue.isEmpty()){
			StructNode next = searchQueue.removeFirst();
			boolean header = "TH".equals(next.getStandardType());
			
			// Descent continues through every level, including into cells and any nested tables.
			searchQueue.addAll(next.getChildren());
		}
	}

	@Override
	public String getTitle() {
		return "Matterhorn Failure Condition 15-003";
	}
	
}
