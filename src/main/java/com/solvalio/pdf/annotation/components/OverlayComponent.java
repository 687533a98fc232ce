package com.solvalio.pdf.annotation.components;

import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotation.PdfAnnotation;

import java.awt.geom.Point2D;

/**
 * A page component laid over an annotation (kept above the page content).
 */
public abstract class OverlayComponent extends AbstractWidget {
	/**
	 * Only subclasses construct it; the constructor adds nothing beyond AbstractWidget.
	 */
	protected OverlayComponent(PdfAnnotation annotation, Point2D origin, ActionVisitor pane) {
		super(annotation, origin, pane);
	}
}
