/*
 * Base widget that rebuilds the appearance on creation and registers itself as mouse listener,
 * which enables action firing and the double-click popup.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotation.PdfAnnotation;

import java.awt.geom.Point2D;

public class MarkupWidget extends AbstractWidget {
	protected static final int dragGap = 5; 

	public MarkupWidget(PdfAnnotation annotation, Point2D origin, ActionVisitor pane) {
		super(annotation, origin, pane);
		refreshAppearance();
		addMouseListener(this);		
	}
}
