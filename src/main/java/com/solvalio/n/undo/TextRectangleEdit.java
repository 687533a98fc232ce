package com.solvalio.n.undo;

import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.annotation.ui.CalloutAnnotationView;

import java.awt.geom.Rectangle2D;

/**
 * Undoable change of a callout annotation's text rectangle; the base command supplies the old
 * rectangle and swaps it with currentBounds.
 */
public class TextRectangleEdit extends com.solvalio.n.undo.AnnotationCommand {

	/**
	 * Constructor
	 * @param annotation The annotation being edited
	 * @param undoName The name of the command on undo
	 * @param redoName The name of the command on redo
	 * @param oldRect The previous text rectangle
	 */
	public TextRectangleEdit(Annotation annotation, String undoName, String redoName, Rectangle2D oldRect) {
		super(annotation, undoName, redoName, oldRect);
	}
	
	/**
	 * Get current annotation text rectangle
	 */
	protected Rectangle2D currentBounds() {
		// on the page: the box is kept relative to the bounds, whose origin moves as the callout is refitted
		Rectangle2D r = ((CalloutAnnotation) annotation).getRectBounds();
		return new Rectangle2D.Double(r.getX() + annotation.getBounds().getX(), r.getY() + annotation.getBounds().getY(), r.getWidth(), r.getHeight());
	}

	/**
	 * Apply the specified text rectangle to the annotation
	 * @param rect The new text rectangle.
	 */
	protected void applyBounds(Rectangle2D rect) {
		((CalloutAnnotation) annotation).setRectBounds(new Rectangle2D.Double(rect.getX() - annotation.getBounds().getX(), rect.getY() - annotation.getBounds().getY(), rect.getWidth(), rect.getHeight()));
		((CalloutAnnotationView) annotation.getComponent()).updateOffsets();
	}

}
