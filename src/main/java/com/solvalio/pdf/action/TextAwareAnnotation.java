package com.solvalio.pdf.action;

import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotation.PdfAnnotation;

import java.awt.geom.Point2D;

/**
 * Widget of an annotation that can draw the last line of its text along its path (lines, polylines
 * and polygons). It tells the annotation whether that text is aligned with the path.
 */
public class TextAwareAnnotation extends AbstractWidget {

	private boolean aligned = true;

	public TextAwareAnnotation(PdfAnnotation annotation, Point2D origin, ActionVisitor pane) {
		super(annotation, origin, pane);
		addMouseListener(this);
	}

	/**
	 * @return true when the annotation's text is drawn along its path (the default).
	 */
	public boolean isAligned() {
		return aligned;
	}

	public void setAligned(boolean aligned) {
		this.aligned = aligned;
		// Repaint so the text follows the new alignment at once; changing the field alone leaves
		// the screen as it was.
		repaint();
	}
}
