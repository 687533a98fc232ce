/*
 * Drags the knee point of a callout annotation and snaps it to the nearest side midpoint of the
 * annotation rectangle. setAnchorPoint turns a panel point into page space by subtracting the
 * parent component's location and applying its inverse transform. It then picks the closest of the
 * four midpoints, stores it as the knee point and refreshes the component. getAnchorPoint works
 * the other way: it reads the last coordinate pair of the annotation's insets array, transforms it
 * into component space and clamps it so the handle stays within the component's width and height.
 */
package com.solvalio.annotation.ui;

import com.solvalio.util.LicenseValidator;
import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.io.ClientProperties;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class AnnotationHandleDrag extends AnchorHandle {
	CalloutAnnotation annotation;

	public AnnotationHandleDrag(CalloutAnnotation annotation,
			AbstractWidget annotComponent) {
		super(annotComponent);
		this.annotation = annotation;
	}

	@Override
	public void setAnchorPoint(Point2D anchorPoint) {
		double anchorX = anchorPoint.getX();
		double anchorY = anchorPoint.getY();
		// Subtracting the component's location makes the point component-relative, which is the
		// space the inverse transform expects.
		double anchorPreviewComponentX = anchorX - parentComponent.getX();
		double anchorPreviewComponentY = anchorY - parentComponent.getY();

		Point2D.Double anchorPreviewPagePoint = new Point2D.Double(
				anchorPreviewComponentX, anchorPreviewComponentY);
		parentComponent.getInverseTransform().transform(anchorPreviewPagePoint,
				anchorPreviewPagePoint);

		double anchorPreviewPageX = anchorPreviewPagePoint.getX();
		double anchorPreviewPageY = anchorPreviewPagePoint.getY();

		Rectangle2D annotationRectangle = annotation.getRectangle();

		// Side midpoints in page space; for example, a rectangle at (10,20) sized 100x40 gives
		// left (10,40), right (110,40), top (60,20) and bottom (60,60).
		Point2D.Double leftMiddle = new Point2D.Double(
				annotationRectangle.getX(), annotationRectangle.getY()
						+ annotationRectangle.getHeight() / 2);
		Point2D.Double rightMiddle = new Point2D.Double(
				annotationRectangle.getX() + annotationRectangle.getWidth(),
				annotationRectangle.getY() + annotationRectangle.getHeight()
						/ 2);
		Point2D.Double bottomMiddle = new Point2D.Double(
				annotationRectangle.getX() + annotationRectangle.getWidth()
						/ 2, annotationRectangle.getY()
						+ annotationRectangle.getHeight());
		Point2D.Double topMiddle = new Point2D.Double(
				annotationRectangle.getX() + annotationRectangle.getWidth()
						/ 2, annotationRectangle.getY());

		// Snap to the side middle nearest to the dragged point
		Point2D.Double currentPoint = leftMiddle;
		double distance = Point2D.distance(anchorPreviewPageX,
				anchorPreviewPageY, leftMiddle.x, leftMiddle.y);
		// The sides are checked in the order left, top, right, bottom with a strict less-than, so
		// on a tie the earlier side wins; a point equally far from left and top stays on left.
		if (Point2D.distance(anchorPreviewPageX, anchorPreviewPageY,
				topMiddle.x, topMiddle.y) < distance) {
			currentPoint = topMiddle;
			distance = Point2D.distance(anchorPreviewPageX, anchorPreviewPageY,
					topMiddle.x, topMiddle.y);
		}

		if (Point2D.distance(anchorPreviewPageX, anchorPreviewPageY,
				rightMiddle.x, rightMiddle.y) < distance) {
			currentPoint = rightMiddle;
			distance = Point2D.distance(anchorPreviewPageX, anchorPreviewPageY,
					rightMiddle.x, rightMiddle.y);
		}

		if (Point2D.distance(anchorPreviewPageX, anchorPreviewPageY,
				bottomMiddle.x, bottomMiddle.y) < distance) {
			currentPoint = bottomMiddle;
			distance = Point2D.distance(anchorPreviewPageX, anchorPreviewPageY,
					bottomMiddle.x, bottomMiddle.y);
		}

		// A new point is built from the chosen midpoint, and the refresh that follows redraws the
		// component with the new knee point.
		annotation.setKneePoint(new Point2D.Double(currentPoint.x,
				currentPoint.y));
		parentComponent.refresh();
	}

	@Override
	public Point2D getAnchorPoint() {
		try {
			double[] jointPoints = annotation.getRectInsets();

			// The final two array entries are read as the x,y pair; an array shorter than two
			// throws, and the catch below then makes the method return null.
			double lastX = jointPoints[jointPoints.length - 2];
			double lastY = jointPoints[jointPoints.length - 1];

			Point2D.Double lastJointPoint = new Point2D.Double(
					lastX
							- (ClientProperties.useLargeHandles(parentComponent
									.getDocumentModel()) ? 4 : 0),
					lastY
							- (ClientProperties.useLargeHandles(parentComponent
									.getDocumentModel()) ? 4 : 0));

			parentComponent.getTransform().transform(lastJointPoint,
					lastJointPoint);

			// In large-handle mode the point was also shifted by 4 in both directions before
			// transforming.
			int handleSize = ClientProperties.useLargeHandles(parentComponent
					.getDocumentModel()) ? ResizeHandle2.HANDLE_SIZE_LARGE
					: ResizeHandle2.HANDLE_SIZE;

			// Keep the handle on the panel
			if (lastJointPoint.getX() + handleSize > parentComponent.getWidth()) {
				lastJointPoint.setLocation(parentComponent.getWidth()
						- handleSize, lastJointPoint.getY());
			}

			// Only the right and bottom edges are clamped: x = width - 2 becomes width -
			// handleSize, while negative coordinates are left as they are.
			if (lastJointPoint.getY() + handleSize > parentComponent
					.getHeight()) {
				lastJointPoint.setLocation(lastJointPoint.getX(),
						parentComponent.getHeight() - handleSize);
			}

			return lastJointPoint;
		} catch (Exception e) {
			// Any exception makes the method return null; the stack trace prints only when
			// debugging is enabled.
			if (LicenseValidator.isDebugEnabled())
			{
				e.printStackTrace();
			}
		}
		
		return null;
	}

}
