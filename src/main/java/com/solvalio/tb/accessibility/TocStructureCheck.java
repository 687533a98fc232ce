package com.solvalio.tb.accessibility;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.structure.StructNode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Flags TOC structure elements that break Table 333; one failure is reported per invalid TOC node,
 * so a document can collect several.
 */
public class TocStructureCheck extends AppropriateTagsCheckpoint {
	private static TocStructureCheck instance = new TocStructureCheck();

	public static TocStructureCheck getInstance() {
		return instance;
	}

	@Override
	public void visit(CanvasContext canvasContext) throws PDFException, ConformanceException {
		List<StructNode> structNodes = canvasContext.getDocument().getStructTree().getElements();

		/*
		 * Traverse the structure tree and identify TOC structure elements
		 * that do not match their usage as defined in Table 333.
		 */
		Deque<StructNode> queue = new ArrayDeque<StructNode>(structNodes);
		// An empty root kids list leaves the queue empty, so nothing is reported.
		while (!queue.isEmpty()) {
			StructNode node = queue.removeFirst();

			/*
			 * if this is a TOC, check whether it meets Table 333
			 */
			if("TOC".equals(node.getType())) {
				if(!RuleFactory.DEFAULT.toc(node).matches()) {
					reportFailure("TOC StructureElement has invalid structure", canvasContext);
				}
			}

			// Children are appended after the check, giving breadth-first order; nested TOCs
			// inside a TOC are also visited and judged on their own.
			queue.addAll(node.getChildren());
		}
	}

	@Override
	public String getConformanceLevel() {
		return "A TOC-related structure element is used in a way that does not conform to Table 333 in ISO 32000-1.";
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 09, Failure Condition 006";
	}
}
