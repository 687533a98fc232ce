/*
 * Builds a FigureGroup from a GroupSource whose children are copied at construction. build sets up
 * a fit transform that maps the group's layout bounds onto its figure bounds, builds every child
 * through the context under that transform, and places each child relative to the group's
 * transformed origin. Only after all children are built does it call endEdit. Rotation and flips
 * are then applied to the group as a whole, not to each child.
 */
package com.solvalio.shapes;

import com.solvalio.office.OfficeException;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class GroupDrawable implements FigureSource {

	private GroupSource source;
	private List<FigureSource> children;

	public GroupDrawable(GroupSource group) {
		children = new ArrayList<FigureSource>();
		this.source = group;
		List<? extends FigureSource> list = source.getChildren();
		children.addAll(list);
	}

	/**
	 * Maps layout space onto bounds2. For example, layout bounds (0,0,100,50) and bounds2
	 * (10,20,200,100) give scales of 2 and 2, so the point (100,50) goes to (200,100) and then to
	 * (210,120), the far corner of bounds2. A null layout rectangle, or a zero width or height,
	 * gives a scale of 1 on that axis.
	 */
	private AffineTransform createFitTransform(Rectangle2D bounds2) {

		Rectangle2D b = getLayoutBounds();
		if (b == null) {
			b = new Rectangle2D.Double();
		}

		double scaleX = 1;
		if (b.getWidth() != 0) {
			scaleX = bounds2.getWidth() / b.getWidth();
		}

		double scaleY = 1;
		if (b.getHeight() != 0) {
			scaleY = bounds2.getHeight() / b.getHeight();
		}

		AffineTransform transform = new AffineTransform();
		transform.translate(bounds2.getX(), bounds2.getY());
		transform.scale(scaleX, scaleY);
		transform.translate(-b.getX(), -b.getY());
		return transform;
	}

	@Override
	public DrawingNode build(ShapeContext context) throws OfficeException {
		Rectangle2D bounds = getBounds();
		if (bounds == null) {
			bounds = context.getBounds();
		}

		Point2D pt = new Point2D.Double(bounds.getX(), bounds.getY());

		float w = (float) bounds.getWidth();
		float h = (float) bounds.getHeight();

		// This is the context's transform before the fit transform is set. The group origin is
		// mapped through it in place, and the size is multiplied by its m00 and m11 elements.
		AffineTransform t = context.getTransform();
		t.transform(pt, pt);

		w *= t.getScaleX();
		h *= t.getScaleY();

		AffineTransform transform = createFitTransform(bounds);
		context.setTransform(transform);

		FigureGroup group = new FigureGroup(new Rectangle2D.Float(0, 0, w, h));

		// Build all the children, passing the same transform
		AffineTransform ctx = context.getTransform();

		for (FigureSource child : children) {

			DrawingNode childDrawing = child.build(context);
			group.add(childDrawing);

			Rectangle2D childBounds = child.getBounds();
			// A child without bounds is still added, but keeps whatever position its own build
			// gave it.
			if (childBounds == null) {
				continue;
			}
			Point2D childPoint = new Point2D.Double(childBounds.getX(), childBounds.getY());

			ctx.transform(childPoint, childPoint);

			// Positions are relative to the group's transformed origin pt, which matches the
			// group's (0,0) rectangle.
			childDrawing.setX((float) (childPoint.getX() - pt.getX()));
			childDrawing.setY((float) (childPoint.getY() - pt.getY()));
		}

		context.endEdit();

		// Transforms the whole group, not each individual shape
		group.setTransform(buildTransform(w, h));

		return group;
	}

	/**
	 * Chains the transforms: the rotation, if any, is wrapped by the mirror and then by the
	 * vertical flip. With no rotation and no flips the result is IDENTITY.
	 */
	private TransformSource buildTransform(float w, float h) {
		Rectangle2D bounds = new Rectangle2D.Float(0, 0, w, h);

		TransformSource inner = TransformSource.IDENTITY;
		if (getRotation() != 0) {
			inner = new RotationTransform(bounds, getRotation(), 1, 1);
		}

		if (isFlippedHorizontal()) {
			inner = new MirroredTransform(bounds, inner);
		}

		if (isFlippedVertical()) {
			inner = new FlipYTransform(bounds, inner);
		}

		return inner;
	}

	private float getRotation() {
		return source.getRotation();
	}

	private boolean isFlippedVertical() {
		return source.isFlippedVertical();
	}

	private boolean isFlippedHorizontal() {
		return source.isFlippedHorizontal();
	}

	@Override
	public Rectangle2D getBounds() {
		return source.getFigureBounds();
	}

	private Rectangle2D getLayoutBounds() {
		return source.getLayoutBounds();
	}

	@Override
	public boolean isVisible() {
		if (getRotation() != 0) {
			return true;
		}

		return false;
	}
}
