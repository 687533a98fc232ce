/*
 * Abstract base for the real-content-tagged checkpoint, which handles resources rather than pages.
 * It turns failures on annotation nodes into results tied to the node's page number, optionally
 * with a rectangle. reportFailureAt converts that rectangle from PDF coordinates before recording
 * it. Subclasses supply the title and the resource handling.
 */
package com.solvalio.tb.accessibility;

import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.db.document.PageInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.g.annotations.AnnotationNode;
import com.solvalio.tb.drawing.RectangleItem;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.ResourceHandler;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public abstract class RealContentCheckpoint extends Check implements ResourceHandler, ComplianceCheck {
	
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
		return "Matterhorn Checkpoint 01: Real Content Tagged";
	}
	
	protected void reportFailure(String message, AnnotationNode context) {
		reportFailureFlagged(message, context, false);
	}
	
	protected void reportFailureAt(String message, AnnotationNode context, Rectangle2D rectAtPdfSpace) throws PDFException {
		// flip the y axis from PDF space to page space
		Rectangle2D rect = new AffineTransform(1.0, 0.0, 0.0, -1.0, 0.0, context.getPageInfo().getPageHeight()).createTransformedShape(rectAtPdfSpace).getBounds2D();
		context.getOptions().addResult(createFailure(message, context, false, rect));
	}

	protected void reportFailureFlagged(String message, AnnotationNode context, boolean suspect) {
		context.getOptions().addResult(createFailure(message, context, suspect, null));
	}
	
	private PageInfo createFailure(String message, AnnotationNode context, boolean suspect, Rectangle2D rect) {
		return new RectangleItem(getCheckpointName(), message, context.getPageInfo().getPageNumber(), rect, suspect, this);
	}

	@Override
	public String toString() {
		return getTitle();
	}
}
