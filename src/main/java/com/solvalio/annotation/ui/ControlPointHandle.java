/*
 * Provides a drag handle for one vertex of a WrappedTextAnnotation's vertex list. setAnchorPoint
 * maps a position from the parent's container coordinates into annotation space: it subtracts the
 * component origin, applies the inverse transform and adds the annotation's bounds minimum.
 * getAnchorPoint runs the opposite path, adding the border width and applying the forward
 * transform, and clamps the handle inside the component. Both methods read the shared vertex list,
 * so the handle must be created with an index that exists in it.
 */
package com.solvalio.annotation.ui;

import com.solvalio.util.LicenseValidator;
import com.solvalio.pdf.annotation.PolyLineAnnotation;
import com.solvalio.pdf.annotation.WrappedTextAnnotation;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.io.ClientProperties;

import java.awt.geom.Point2D;

public class ControlPointHandle extends AnchorHandle {

	private WrappedTextAnnotation annotation;
	private int pointIndex;

	public ControlPointHandle(WrappedTextAnnotation annotation, int pointIndex, AbstractWidget parent) {
		super(parent);
		this.annotation = annotation;
		this.pointIndex = pointIndex;
	}

	@Override
	public void setAnchorPoint(Point2D p2d) {

		double x2d = p2d.getX();
		double y2d = p2d.getY();
		// The incoming point is relative to the parent's container; subtracting the component
		// origin makes it component-local.
		x2d -= parentComponent.getX();
		y2d -= parentComponent.getY();

		Point2D new2d = new Point2D.Double(x2d, y2d);
		parentComponent.getInverseTransform().transform(new2d, new2d);

		// Example: a local point of (10, 5) after the inverse transform, with a bounds minimum of
		// (100, 200), moves the vertex to (110, 205).
		annotation.getVertices().get(pointIndex).setLocation(new2d.getX() + annotation.getBounds().getMinX(),
				new2d.getY() + annotation.getBounds().getMinY());
		
		// a closed shape repeats its first vertex as the last one
		if (!(annotation instanceof PolyLineAnnotation) && pointIndex == 0) {
			annotation.getVertices().get(annotation.getVertices().size()-1).setLocation(new2d.getX() + annotation.getBounds().getMinX(),
					new2d.getY() + annotation.getBounds().getMinY());
		}

		// The bounds are recomputed before the offsets are updated, so the offsets use the bounds
		// that include the moved vertex.
		annotation.refreshBounds();
		parentComponent.updateOffsets();
		return;
	}

	@Override
	public Point2D getAnchorPoint() {
		try {
			Point2D point = new Point2D.Double(annotation.getVertices().get(pointIndex).getX(), annotation
					.getVertices().get(pointIndex).getY());

			// Example without the flag: vertex (110, 205), bounds minimum (100, 200) and border
			// width 2 give (12, 7) before the transform; with the flag, 4 is also subtracted on
			// each axis.
			point.setLocation(point.getX() + parentComponent.getBorderWidth() - annotation.getBounds()
					.getMinX() - (ClientProperties.isFlagR(parentComponent.getDocumentModel()) ? 4 : 0), point.getY()
					+ parentComponent.getBorderWidth() - annotation.getBounds().getMinY()
					- (ClientProperties.isFlagR(parentComponent.getDocumentModel()) ? 4 : 0));

			parentComponent.getTransform().transform(point, point);
			
			int size = ClientProperties.isFlagR(parentComponent.getDocumentModel()) ? ResizeHandle2.HANDLE_SIZE_LARGE
					: ResizeHandle2.HANDLE_SIZE;
			
			// The handle is pushed back inside the component: with a width of 200, a size of 8 and
			// x = 195, x becomes 192.
			if (point.getX() + size > parentComponent.getWidth())
				point.setLocation(parentComponent.getWidth() - size, point.getY());
			if (point.getY() + size > parentComponent.getHeight())
				point.setLocation(point.getX(), parentComponent.getHeight() - size);

			return point;
		} catch (Exception e2) {
			if (LicenseValidator.isDebugEnabled())
				e2.printStackTrace();
		}

		return null;
	}

	public int getPointIndex() {
		return pointIndex;
	}

	public Point2D getPointLocation() {
		// Returns a clone, so moving the returned point does not move the vertex.
		return (Point2D)annotation.getVertices().get(pointIndex).clone();
	}

}
