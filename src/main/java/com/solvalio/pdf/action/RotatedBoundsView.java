/*
 * Computes widget bounds that follow the view rotation: the annotation rectangle is moved by the
 * document offset and passed through the zoomable's rotated transform. The constructor refreshes
 * the appearance and registers the widget as its own mouse listener.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.ui.ZoomableComponent;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class RotatedBoundsView extends AbstractWidget {

	public RotatedBoundsView(PdfAnnotation annotation, Point2D docOffset, ActionVisitor visitor) {
		super(annotation, docOffset, visitor);
		
		refreshAppearance();
		
		addMouseListener(this);
	}

	@Override
	protected Rectangle2D computeBounds(ZoomableComponent zoomable, Point2D docOffset) {
		//	Translate the annotation bounds to the offset location
		Rectangle2D transformedBounds = (Rectangle2D)annotation.getBounds().clone();
		transformedBounds.setRect(transformedBounds.getX() + docOffset.getX(), transformedBounds.getY() + docOffset.getY(), transformedBounds.getWidth(), transformedBounds.getHeight());
		double width = transformedBounds.getWidth();
		double height = transformedBounds.getHeight();
		
		//	Apply the rotation; quarter turns swap width and height first
		AffineTransform affineTransform = zoomable.getRotatedTransform();
		// An identity transform returns the offset bounds unchanged.
		if (!affineTransform.isIdentity()) {
			// Math.toDegrees must give exactly 90 or 270 here; the result is the axis-aligned
			// bounding box of the transformed rectangle.
			if (Math.toDegrees(zoomable.getRotation()) == 90 || Math.toDegrees(zoomable.getRotation())  == 270) {
				transformedBounds.setRect(transformedBounds.getX(), transformedBounds.getY(), height, width);
			}
			transformedBounds = affineTransform.createTransformedShape(transformedBounds).getBounds2D();
		}
		
		return transformedBounds;
	}
	
}
