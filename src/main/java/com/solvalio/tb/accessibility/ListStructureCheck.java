package com.solvalio.tb.accessibility;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.structure.StructNode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * PDF/UA Conformance Model Failure Condition #5: List-related structure
 * elements shall match the syntax defined in Table 336 of ISO.
 */
public class ListStructureCheck extends AppropriateTagsCheckpoint {
	private static ListStructureCheck instance = new ListStructureCheck();

	public static ListStructureCheck getInstance() {
		return instance;
	}

	@Override
	public void visit(CanvasContext canvasContext) throws PDFException, ConformanceException {
		List<StructNode> structNodes = canvasContext.getDocument().getStructTree().getElements();

		/*
		 * Traverse the structure tree and identify L structure elements
		 * that do not match their usage as defined in Table 336.
		 */
		Deque<StructNode> queue = new ArrayDeque<StructNode>(structNodes);
		// A structure tree without kids reports nothing.
		while (!queue.isEmpty()) {
			StructNode node = queue.removeFirst();

			/*
			 * check whether node matches table 336. 
			 */
			if("L".equals(node.getType())) {
				// Each invalid L node adds its own failure; nested lists are checked separately
				// because their children are queued too.
				if(!RuleFactory.DEFAULT.list(node).matches()) {
					reportFailure("List StructureElement has invalid structure", canvasContext);
				}
			}
			
			// Queueing children at the end visits the tree level by level, so every L at any depth
			// is reached.
			queue.addAll(node.getChildren());
		}
	}

	@Override
	public String getConformanceLevel() {
		return "A list-related structure element is used in a way that does not conform to Table 336 in ISO 32000-1.";
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 09, Failure Condition 005";
	}
}
