package com.solvalio.n.undo;

import com.solvalio.annotation.ui.ShapeAnnotation;
import com.solvalio.pdf.annotation.PolyLineAnnotation;
import com.solvalio.pdf.annotation.WrappedTextAnnotation;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.geom.Point2D;

/**
 * Moves one vertex of a shape; each call swaps the stored point with the current one, so the same
 * method serves undo and redo.
 */
public class PointSwapCommand extends EditAction {

	private int pointIndex = 0;
	private Point2D point = null;

	public PointSwapCommand(WrappedTextAnnotation shape, int pointIndex, Point2D point, PdfViewerPanel host) {
		super(shape, null, host);
		this.pointIndex = pointIndex;
		this.point = point;
	}

	/**
	 * Moves a point of the shape to the saved location and backs up the old 
	 * point in it's place.
	 */
	@Override
	protected void applyTransform() {
		// get a copy of the old point
		Point2D pt = (Point2D)((WrappedTextAnnotation)annotation).getVertices().getPoint(pointIndex).clone();

		// update the point with the value from our saved point
		((WrappedTextAnnotation)annotation).getVertices().getPoint(pointIndex).setLocation(point);
		
		// adjust the other endpoint of PolygonAnnotation's to save the closure
		if (!(annotation instanceof PolyLineAnnotation) && pointIndex == 0)
			((WrappedTextAnnotation)annotation).getVertices().getPoint(((WrappedTextAnnotation)annotation).getVertices().size() - 1).setLocation(point);			
		
		// copy the old point into our saved location 
		point = pt;
		
		((WrappedTextAnnotation)annotation).refreshBounds();
		((ShapeAnnotation)annotation.getComponent()).refreshShape();
		
		annotation.getComponent().repaint();
		notifyChanged();
	}
}
