package com.solvalio.tb.accessibility;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.structure.StructNode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * PDF/UA Conformance Model Failure Condition #4: Table-related structure
 * elements shall match the syntax defined in Table 337 of ISO.
 */
public class TableStructureCheck extends AppropriateTagsCheckpoint {
	private static TableStructureCheck instance = new TableStructureCheck();

	public static TableStructureCheck getInstance() {
		return instance;
	}

	@Override
	public void visit(CanvasContext canvasContext) throws PDFException, ConformanceException {
		List<StructNode> structNodes = canvasContext.getDocument().getStructTree().getElements();

		/*
		 * Traverse the structure tree and identify Table structure elements
		 * that do not match their usage as defined in Table 337.
		 */
		Deque<StructNode> queue = new ArrayDeque<StructNode>(structNodes);
		// No kids on the structure root means no failures.
		while (!queue.isEmpty()) {
			StructNode node = queue.removeFirst();

			/*
			 * if this is a Table, check it meets Table 337. 
			 */
			if("Table".equals(node.getType())) {
				// Every Table node is judged independently, including tables nested inside other
				// tables, each adding one failure.
				if(!RuleFactory.DEFAULT.table(node).matches()) {
					reportFailure("Table StructureElement has invalid structure", canvasContext);
				}
			}
			
			// Children are queued after the current node, so the walk is breadth-first and covers
			// all depths.
			queue.addAll(node.getChildren());
		}
	}

	@Override
	public String getConformanceLevel() {
		return "A table-related structure element is used in a way that does not conform to the syntax defined in ISO 32000-1, Table 337.";
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 09, Failure Condition 004";
	}
}
