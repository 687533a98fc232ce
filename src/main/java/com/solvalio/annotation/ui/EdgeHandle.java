package com.solvalio.annotation.ui;

import java.awt.Cursor;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.util.LicenseValidator;

public class EdgeHandle extends AnchorHandle {

	/**
	 * Corner ids used as the handle value. Any value other than 1, 2 or 3 is treated as top-left
	 * when dragging.
	 */
	public static int topLeft = 0;
	public static int topRight = 1;
	public static int bottomLeft = 2;
	public static int bottomRight = 3;

	private CalloutAnnotation shape;
	private int handle;

	/**
	 * Edge ids returned by findEdge and matched by number in setAnchorPoint. A value of 1 means
	 * the left edge.
	 */
	private static int noEdge = 1;
	private static int topEdge = 2;
	private static int bottomEdge = 3;
	private static int rightEdge = 4;

	/**
	 * Creates an instance of EdgeHandle with the specified parent Shape model
	 * 
	 * @param shape Shape model of the parent shape
	 */
	public EdgeHandle(CalloutAnnotation shape, AbstractWidget comp, int handle) {
		super(comp);
		this.shape = shape;
		parentComponent = comp;
		this.handle = handle;
	}

	/**
	 * Resizes the callout box by moving this handle's corner to the specified
	 * point, and keeps the knee point on the edge it was attached to.
	 * 
	 * @param point New anchor point of the handle
	 */
	@Override
	public void setAnchorPoint(Point2D point) {

		double px = point.getX();
		double py = point.getY();

		// The point is made relative to the parent component, then mapped through its view
		// transform into the shape's own coordinates.
		double mx = px - parentComponent.getX();
		double dy = py - parentComponent.getY();

		Point2D.Double p = new Point2D.Double(mx, dy);

		// map the point through the parent's view transform
		parentComponent.getViewTransform().transform(p, p);

		double x = p.getX();
		double y = p.getY();

		Rectangle2D.Double bounds = null;
		Point2D.Double anchor = null;

		int edge = findEdge(shape.getKneePoint(), shape.getRectBounds());

		switch (handle) {
		case 1:
			// this is a topRight drag
			bounds = new Rectangle2D.Double(shape.getRectBounds().getX(), y,
					x - shape.getRectBounds().getX(), shape.getRectBounds().getHeight() - y + shape.getRectBounds().getY());
			break;

		case 2:
			// this is a bottomLeft drag
			bounds = new Rectangle2D.Double(x, shape.getRectBounds().getY(),
					shape.getRectBounds().getX() - x + shape.getRectBounds().getWidth(), y - shape.getRectBounds().getY());
			break;

		case 3:
			// this is a bottomRight drag
			bounds = new Rectangle2D.Double(shape.getRectBounds().getX(), shape.getRectBounds().getY(),
					x - shape.getRectBounds().getX(), y - shape.getRectBounds().getY());

			break;

		default:
			// this is a topLeft drag
			bounds = new Rectangle2D.Double(x, y, shape.getRectBounds().getX() - x + shape.getRectBounds().getWidth(),
					shape.getRectBounds().getHeight() - y + shape.getRectBounds().getY());
		}

		// figure out where the knee point should be
		switch (edge) {
		case 2:
			anchor = new Point2D.Double(bounds.getX() + bounds.getWidth() / 2, bounds.getY());
			break;
		case 3:
			anchor = new Point2D.Double(bounds.getX() + bounds.getWidth() / 2, bounds.getY() + bounds.getHeight());
			break;
		case 4:
			anchor = new Point2D.Double(bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight() / 2);
			break;
		default:
			anchor = new Point2D.Double(bounds.getX(), bounds.getY() + bounds.getHeight() / 2);

		}
		// A resize that would make the box shorter than the arrow length or narrower than the
		// arrow width is ignored. Offsets are still updated.
		if (bounds.getHeight() >= shape.getArrowLength() && bounds.getWidth() >= shape.getArrowWidth()) {

			shape.setRectBounds(bounds);
			shape.setKneePoint(anchor);
		}

		parentComponent.updateOffsets();
	}

	/**
	 * Gets the current anchor point of the handle
	 * 
	 * @return anchor point of the handle after the parent's transform, or null
	 *         if it cannot be computed
	 */
	@Override
	public Point2D getAnchorPoint() {

		Rectangle2D bounds = shape.getRectBounds();

		try {
			Point2D.Double point = null;

			// gets the anchor point at the handle's corner of the box
			if (handle == topLeft) {
				// The one-unit offset is applied in shape coordinates before the transform.
				point = new Point2D.Double(bounds.getX() + 1, bounds.getY() + 1);
			} else if (handle == topRight) {
				point = new Point2D.Double(bounds.getX() + 1 + bounds.getWidth(), bounds.getY() + 1);
			} else if (handle == bottomLeft) {
				point = new Point2D.Double(bounds.getX() + 1, bounds.getY() + bounds.getHeight() + 1);
			} else /* bottomRight */ {
				point = new Point2D.Double(bounds.getX() + bounds.getWidth() + 1, bounds.getY() + bounds.getHeight() + 1);
			}

			// apply anchor point transform
			parentComponent.getTransform().transform(point, point);

			// fine tunes anchor point in order to keep uniform resize handle size
			// on all zoom levels
			int handleSize = ClientProperties.isFlagR(parentComponent.getDocumentModel()) ? ResizeHandle2.HANDLE_SIZE_LARGE - 4
					: ResizeHandle2.HANDLE_SIZE - 1;

			int degrees = getRotationDegrees();
			if (degrees == 270) {
				if (handle == topLeft) {

					point.setLocation(point.getX(), point.getY() - handleSize);
				} else if (handle == bottomRight) {

					point.setLocation(point.getX() - handleSize, point.getY());
				} else if (handle == bottomLeft) {

					point.setLocation(point.getX() - handleSize, point.getY() - handleSize);
				}

			} else if (degrees == 180) {
				if (handle == topLeft) {
					point.setLocation(point.getX() - handleSize, point.getY() - handleSize);
				} else if (handle == topRight) {

					point.setLocation(point.getX(), point.getY() - handleSize);
				} else if (handle == bottomLeft) {

					point.setLocation(point.getX() - handleSize, point.getY());
				}

			} else if (degrees == 90) {

				if (handle == topLeft) {
					point.setLocation(point.getX() - handleSize, point.getY());
				} else if (handle == topRight) {

					point.setLocation(point.getX() - handleSize, point.getY() - handleSize);
				} else if (handle == bottomRight) {

					point.setLocation(point.getX(), point.getY() - handleSize);
				}

			} else {

				if (handle == topRight) {

					point.setLocation(point.getX() - handleSize, point.getY());
				} else if (handle == bottomRight) {

					point.setLocation(point.getX() - handleSize, point.getY() - handleSize);
				} else if (handle == bottomLeft) {

					point.setLocation(point.getX(), point.getY() - handleSize);
				}
			}
			return point;
		} catch (Exception e) {
			// A transform failure is logged, and null is returned instead of a point.
			LicenseValidator.logThrowable(e);
		}

		return null;
	}

	/**
	 * Gets the cursor to be displayed when the pointer is over the handle
	 * 
	 * @return Cursor for the handle
	 */
	@Override
	public Cursor getCursor() {
		// Cursors are rotated with the parent, so the arrow always points out from the visible
		// corner.
		int degrees = getRotationDegrees();

		// One of the four diagonal resize cursors, rotated with the parent
		if (degrees == 270) {
			if (handle == topRight) {
				return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
			} else if (handle == bottomRight) {
				return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
			} else if (handle == bottomLeft) {
				return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
			} else
				return Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);

		} else if (degrees == 180) {
			if (handle == topRight) {
				return Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
			} else if (handle == bottomRight) {
				return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
			} else if (handle == bottomLeft) {
				return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
			} else
				return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);

		} else if (degrees == 90) {
			if (handle == topRight) {
				return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
			} else if (handle == bottomRight) {
				return Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
			} else if (handle == bottomLeft) {
				return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
			} else
				return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);

		} else {
			if (handle == topRight) {
				return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
			} else if (handle == bottomRight) {
				return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
			} else if (handle == bottomLeft) {
				return Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
			} else
				return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);

		}

	}

	private int getRotationDegrees() {
		// This normalises to 0..359, so -90° becomes 270. Angles that are not exact multiples of
		// 90 fall through to the unrotated branches.
		int degrees = (int) Math.toDegrees(parentComponent.getRotation()) % 360;
		if (degrees < 0) {
			degrees += 360;
		}
		return degrees;
	}

	private int findEdge(Point2D kneePoint, Rectangle2D rectBounds) {

		// Each edge is matched within one unit. Top is tested before right, and right before
		// bottom, so a knee point on a corner takes the first matching edge. Anything else counts
		// as the left edge.
		int edge = noEdge;
		if (rectBounds.getY() - 1 <= kneePoint.getY() && kneePoint.getY() <= rectBounds.getY() + 1)
			edge = topEdge;

		else if (rectBounds.getX() + rectBounds.getWidth() - 1 <= kneePoint.getX()
				&& kneePoint.getX() <= rectBounds.getX() + rectBounds.getWidth() + 1)
			edge = rightEdge;

		else if (rectBounds.getY() + rectBounds.getHeight() - 1 <= kneePoint.getY()
				&& kneePoint.getY() <= rectBounds.getY() + rectBounds.getHeight() + 1)
			edge = bottomEdge;

		return edge;
	}
}
