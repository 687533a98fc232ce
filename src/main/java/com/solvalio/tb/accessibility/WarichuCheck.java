/*
 * Searches the structure tree breadth first from its top-level elements and, for each element
 * whose standard type is Warichu, asks the matcher from the default rule factory's block rule
 * whether it matches. Each element that fails adds one failure, with the same message every time,
 * through the inherited reportFailure.
 */
package com.solvalio.tb.accessibility;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.structure.StructNode;
import com.solvalio.tb.structure.StructTree;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class WarichuCheck extends AppropriateTagsCheckpoint {
	private static WarichuCheck INSTANCE = new WarichuCheck();

	public static WarichuCheck getInstance(){
		return INSTANCE;
	}
	
	@Override
	public void visit(CanvasContext getter) throws PDFException, ConformanceException {
		StructTree tree = getter.getDocument().getStructTree();
		List<StructNode> topLevel = tree.getElements();
		Deque<StructNode> searchQueue = new ArrayDeque<StructNode>(topLevel);
		
		while (!searchQueue.isEmpty()){
			StructNode next = searchQueue.removeFirst();
			if ("Warichu".equals(next.getStandardType())){
				// A new matcher is built for each element, and the check keeps no state between
				// elements, so the single shared instance can be reused across documents.
				if (!RuleFactory.DEFAULT.block(next).matches()){
					reportFailure("Warichu StructureElement has invalid structure", getter);
				}
			}
			// Children of a Warichu element are queued too, so nested elements are examined on
			// their own.
			searchQueue.addAll(next.getChildren());
			
		}
	}

	@Override
	public String getConformanceLevel() {
		return "A Warichu-related structure element is used in a way that does not conform to Table 338 in ISO 32000-1.";
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 09, Failure Condition 008";
	}

}
