/*
 * Walks the whole structure tree breadth-first and reports each Note element whose ID is missing
 * or already used by an earlier element. Every ID seen, from any element type, goes into one set
 * that lives for a single visit call. Failures go through fail, report and createIssue and are
 * added as unflagged results to the context's options.
 */
package com.solvalio.tb.accessibility;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.drawing.RectangleItem;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.structure.StructNode;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.PageHandler;
import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.db.document.PageInfo;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NoteIdCheck extends Check implements PageHandler, ComplianceCheck {

	private static NoteIdCheck instance = new NoteIdCheck();

	public static NoteIdCheck getInstance() {
		return instance;
	}

	@Override
	public void visit(CanvasContext cc) throws PDFException, ConformanceException {
		List<StructNode> structNodes = cc.getDocument().getStructTree().getElements();
		
		/*
		 * Traverse the structure tree, remembering every ID seen so far.
		 */
		Deque<StructNode> queue = new ArrayDeque<StructNode>(structNodes);
		
		// The set is shared across all node types, so a Note fails if any earlier node, Note or
		// not, carried the same ID.
		Set<String> idsSeen = new HashSet<String>();
		
		while(!queue.isEmpty()) {
			StructNode node = queue.removeFirst();
			
			/*
			 * a Note tag must have a unique ID.
			 */
			String id = node.getId();
			if("Note".equals(node.getType())) {
				if(id == null) {
					fail("Note tag is missing an ID.", cc);
				}
				else if(idsSeen.contains(id)) {
					fail("Note tag's ID is not unique", cc);
				}
			}
			
			// The ID is added only after the Note test, so a Note never clashes with its own ID.
			// For example, two Notes with ID n1 give one failure, for the second Note only: the
			// set is still empty when the first is tested.
			if(id != null) {
				idsSeen.add(id);
			}
			
			// Appending children to the tail makes the walk breadth-first from the roots returned
			// by getElements, so "earlier" means earlier in that level order.
			queue.addAll(node.getChildren());
		}
	}

	@Override
	public String getConformanceLevel() {
		return "A Note tag must have a unique ID attribute";
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Failure Condition 19-003 and 19-004";
	}
	
	protected void fail(String s, CanvasContext cc) {
		report(s, cc, false);
	}
	
	protected void report(String s, CanvasContext cc, boolean flagged) {
		cc.getOptions().addResult(createIssue(s, cc, flagged));
	}

	protected PageInfo createIssue(String s, CanvasContext cc, boolean flagged) {
		return new RectangleItem(getCheckpointName(), s, -1, null, flagged, this);
	}

	@Override
	public void check(Visitor v) {
		v.visit(this);
	}

	@Override
	public boolean check(DocumentProvider source) {
		return equals(source.getModel());
	}

	@Override
	public String getCheckpointName() {
		// Issues are labelled with this name, the checkpoint of the Failure Conditions named in
		// getTitle.
		return "Matterhorn Checkpoint 19: Notes and References";
	}
}
