package com.solvalio.pdf.annotation.components;

import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotation.PdfAnnotation;

import java.awt.geom.Point2D;

/**
 * A page component that shows an interactive form field.
 */
public abstract class FieldComponent extends AbstractWidget {
	/**
	 * Only subclasses construct it; the constructor adds nothing beyond AbstractWidget.
	 */
	protected FieldComponent(PdfAnnotation annotation, Point2D origin, ActionVisitor pane) {
		super(annotation, origin, pane);
	}
}
