/*
 * Wraps another TransformSource and appends a horizontal mirror across the bounds' width. Points
 * are mirrored before the inner transform applies: with a width of 100, x=30 becomes 70.
 */
package com.solvalio.shapes;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class MirroredTransform implements TransformSource {
	private Rectangle2D bounds;
	private TransformSource inner;

	public MirroredTransform(Rectangle2D bounds, TransformSource inner) {
		this.bounds = bounds;
		this.inner = inner;
	}

	@Override
	public AffineTransform getTransform() {
		// Copies the inner result, so the mirror steps do not change the inner source's transform.
		AffineTransform transform = new AffineTransform(inner.getTransform());
		transform.translate(bounds.getWidth(), 0);
		transform.scale(-1, 1);
		return transform;
	}

}
