package com.solvalio.annotation.ui;

import java.awt.geom.Point2D;

import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.util.LicenseValidator;

/** Represents a selection anchor at a particular point on the page. */
public class VertexHandle extends AnchorHandle {
	/** The annotation. */
	CalloutAnnotation annotation;
	/** The index of the point to move. */
	int index;

	/**
	 * Creates a new point locator.
	 * 
	 * @param widget
	 *            The component to anchor against.
	 */
	public VertexHandle(CalloutAnnotation annotation, int index, AbstractWidget widget) {
		super(widget);
		this.annotation = annotation;
		this.index = index;
	}

	/** Moves the point to the given location. */
	@Override
	public void setAnchorPoint(Point2D loc) {
		double x = loc.getX();
		double y = loc.getY();

		// Undo editor translation
		x -= parentComponent.getX();
		y -= parentComponent.getY();

		Point2D.Double pt = new Point2D.Double(x, y);

		parentComponent.getInverseTransform().transform(pt, pt);

		double[] pts = annotation.getRectInsets();
		// Points are flat x,y pairs, so index must be an even x slot with index + 1 in range.
		pts[index] = pt.getX();
		pts[index + 1] = pt.getY();

		annotation.setRectInsets(pts);

		parentComponent.refresh();
	}

	/** Returns the anchor point, kept inside the component. */
	@Override
	public Point2D getAnchorPoint() {
		try {
			double x = annotation.getRectInsets()[index];
			double y = annotation.getRectInsets()[index + 1];
			
			// Large handles are moved back 4 units, clamped at 0, to stay centered over the
			// vertex.
			Point2D.Double pt = new Point2D.Double(Math.max(0, x - (ClientProperties.useLargeHandles(parentComponent.getDocumentModel()) ? 4 : 0)), Math.max(0, y - (ClientProperties.useLargeHandles(parentComponent.getDocumentModel()) ? 4 : 0)));

			parentComponent.getTransform().transform(pt, pt);
			
			int handleSize = ClientProperties.useLargeHandles(parentComponent.getDocumentModel()) ? ResizeHandle2.HANDLE_SIZE_LARGE :ResizeHandle2.HANDLE_SIZE;
			
			// Clamps so the whole handle stays inside the component on the right and bottom.
			if (pt.getX() + handleSize > parentComponent.getWidth()) {
				pt.setLocation(parentComponent.getWidth() - handleSize, pt.getY());
			}
			
			if (pt.getY() + handleSize > parentComponent.getHeight()) {
				pt.setLocation(pt.getX(), parentComponent.getHeight() - handleSize);
			}
			
			return pt;
		} catch (Exception err) {
			if (LicenseValidator.isDebugEnabled()) {
				err.printStackTrace();
			}
		}
		// Returns null on any failure, such as an index past the points array.
		return null;
	}
}
