/*
 * Rotates by rotation degrees and scales by width and height, swapping the two for near-quarter
 * turns. It then translates so that the transformed bounds' top-left corner lands back on the
 * original bounds' top-left corner.
 */
package com.solvalio.shapes;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class RotatedFitTransform implements TransformSource {

	private Rectangle2D bounds;
	private float rotation;
	private float width;
	private float height;

	public RotatedFitTransform(Rectangle2D bounds, float rotation, float width, float height) {
		this.bounds = bounds;
		this.rotation = rotation;
		this.width = width;
		this.height = height;
	}

	@Override
	public AffineTransform getTransform() {
		AffineTransform transform = new AffineTransform();

		float w = width;
		float h = height;
		// With a sideways rotation the shape's axes are exchanged on screen, so the factors are
		// swapped to keep each factor on its visual axis.
		if (isSideways()) {
			w = this.height;
			h = this.width;
		}
		transform.rotate(Math.toRadians(rotation));
		transform.scale(w, h);

		Rectangle2D b = transform.createTransformedShape(bounds).getBounds2D();
		// This translation is prepended, so it applies after the rotation and scale.
		AffineTransform t = AffineTransform.getTranslateInstance(bounds.getX() - b.getX(), bounds.getY() - b.getY());
		t.concatenate(transform);
		return t;
	}

	private boolean isSideways() {
		// Java's % keeps the sign, so -90 gives -90, which +360 turns into 270; that falls in 225
		// to 315 and counts as sideways.
		double r = rotation % 360;
		if (r < 0) {
			r += 360;
		}

		if ((r >= 45 && r < 135) || (r >= 225 && r < 315)) {
			return true;
		}

		return false;

	}

}
