/*
 * Checks every structure element in the document's tag tree and reports each Figure that has
 * neither alternate nor actual text. A visitor reaches this page handler through check(Visitor).
 * visit walks the whole tree from its roots, and each finding passes through reportFailure,
 * reportFailureFlagged and createFailure into the page context's options. check(DocumentProvider)
 * is true only when the document's model equals this checkpoint.
 */
package com.solvalio.tb.accessibility;

import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.db.document.PageInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.drawing.RectangleItem;
import com.solvalio.tb.structure.StructNode;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.PageHandler;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Check 13.4 - Graphics
 * Graphics Standard Structure Type tags (Figure) must include alt or actual text
 */
public class GraphicsCheckpoint extends Check implements PageHandler, ComplianceCheck {

	/**
	 * One shared instance, returned by instance().
	 */
	private static GraphicsCheckpoint INSTANCE = new GraphicsCheckpoint();
	
	public static GraphicsCheckpoint instance() {
		return INSTANCE;
	}
	
	@Override
	public void visit(CanvasContext page) throws PDFException, ConformanceException {
		List<StructNode> roots = page.getDocument().getStructTree().getElements();
		
		// The deque works as a FIFO queue: nodes are taken from the front and children are added
		// at the back, so the tree is walked breadth first. An empty root list reports nothing.
		Deque<StructNode> nodes = new ArrayDeque<StructNode>(roots);
		while(!nodes.isEmpty()) {
			StructNode node = nodes.removeFirst();
			
			if("Figure".equals(node.getStandardType())) {
				// Either text alone is enough. Each offending Figure produces one failure, and all
				// failures are reported against the same page context.
				if(node.getAlternateText() == null && node.getActualText() == null) {
					reportFailure("Figure has neither alternative or replacement text", page);
				}
			}
			nodes.addAll(node.getChildren());
		}
	}

	@Override
	public String getConformanceLevel() {
		return " A Figure tag must have either alternative or replacement text.";
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Failure Condition 13-004";
	}

	protected void reportFailure(String message, CanvasContext context) {
		reportFailureFlagged(message, context, false);
	}
	
	protected void reportFailureFlagged(String message, CanvasContext context, boolean suspect) {
		context.getOptions().addResult(createFailure(message, context, suspect));
	}
	
	protected PageInfo createFailure(String message, CanvasContext context, boolean suspect) {
		return new RectangleItem(getCheckpointName(), message, -1, null, suspect, this);
	}
	
	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}
	
	@Override
	public boolean check(DocumentProvider pdfDocument) {
		return this.equals(pdfDocument.getModel());
	}

	@Override
	public String getCheckpointName() {
		return "Matterhorn Checkpoint 13: Graphics";
	}
}
