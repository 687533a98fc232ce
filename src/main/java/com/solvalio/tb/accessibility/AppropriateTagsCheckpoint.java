/*
 * Abstract base for the appropriate-tags checkpoint. It supplies the checkpoint name, sends a
 * visitor back to itself, and turns failure messages into results. A failure passes from
 * reportFailure to reportFailureFlagged, which adds the item built by createFailure to the options
 * of the given page context. Subclasses still supply the title and the page handling.
 */
package com.solvalio.tb.accessibility;

import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.db.document.PageInfo;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.drawing.RectangleItem;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.PageHandler;

public abstract class AppropriateTagsCheckpoint extends Check implements PageHandler, ComplianceCheck {
	
	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}
	
	@Override
	public boolean check(DocumentProvider pdfDocument) {
		// True only when the document's model equals this checkpoint object.
		return this.equals(pdfDocument.getModel());
	}

	@Override
	public String getCheckpointName() {
		return "Matterhorn Checkpoint 09: Appropriate Tags";
	}

	@Override
	public String toString() {
		return getTitle();
	}

	protected void reportFailure(String message, CanvasContext context) {
		reportFailureFlagged(message, context, false);
	}
	
	protected void reportFailureFlagged(String message, CanvasContext context, boolean suspect) {
		context.getOptions().addResult(createFailure(message, context, suspect));
	}
	
	protected PageInfo createFailure(String message, CanvasContext context, boolean suspect) {
		// Passes -1 and null where RealContentCheckpoint passes a page number and a rectangle.
		return new RectangleItem(getCheckpointName(), message, -1, null, suspect, this);
	}
}
