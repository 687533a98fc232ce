/*
 * Searches the structure tree breadth first from its top-level elements and tests each element
 * with standard type Ruby using the matcher from RuleFactory.DEFAULT.tableBody. Each element whose
 * matcher returns false yields one failure with the same message, so a document with several such
 * elements gets several results.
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

public class RubyStructureCheck extends AppropriateTagsCheckpoint {
	private static RubyStructureCheck INSTANCE = new RubyStructureCheck();
	
	public static RubyStructureCheck getInstance(){
		return INSTANCE;
	}
	
	@Override
	public void visit(CanvasContext getter) throws PDFException,
			ConformanceException {
		StructTree tree = getter.getDocument().getStructTree();
		List<StructNode> topLevel = tree.getElements();
		Deque<StructNode> searchQueue = new ArrayDeque<StructNode>(topLevel);
		
		while (!searchQueue.isEmpty()){
			StructNode next = searchQueue.removeFirst();
			if ("Ruby".equals(next.getStandardType())){
				if (!RuleFactory.DEFAULT.tableBody(next).matches()){
					reportFailure("Ruby StructureElement has invalid structure", getter);
				}
			}
			// Children of a Ruby element are queued as well, so a nested Ruby element is tested on
			// its own.
			searchQueue.addAll(next.getChildren());
			
		}
	}

	@Override
	public String getConformanceLevel() {
		return "A Ruby-related structure element is used in a way that does not conform to Table 338 in ISO 32000-1.";
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 09, Failure Condition 007";
	}
}
