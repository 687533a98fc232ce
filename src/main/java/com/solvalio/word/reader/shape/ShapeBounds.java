/*
 * Holds a shape's bounding box, computed once from its anchor frame mapped through the given
 * transform.
 */
package com.solvalio.word.reader.shape;


import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class ShapeBounds implements Bounded {

	private Rectangle2D bounds;

	public ShapeBounds(ShapeContainer sc, AffineTransform af) {
		// The box stays axis-aligned, so a rotated frame gives a larger box.
		bounds = af.createTransformedShape(sc.getAnchorFrame()).getBounds2D();
	}

	@Override
	public Rectangle2D getBounds() {
		return this.bounds;
	}
}
