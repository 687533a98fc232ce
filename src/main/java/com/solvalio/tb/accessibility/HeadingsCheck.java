/*
 * Supplies the shared plumbing for heading checkpoints: visitor dispatch, applicability by
 * equality with the document model, the checkpoint name, and failure reporting. A subclass
 * supplies the visit logic and title, and toString shows that title. reportFailure turns a message
 * into a RectangleItem on the context's options, passing false for element.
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

public abstract class HeadingsCheck extends Check implements PageHandler, ComplianceCheck {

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
		return "Matterhorn Checkpoint 14: Headings";
	}

	@Override
	public String toString() {
		return getTitle();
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
}
