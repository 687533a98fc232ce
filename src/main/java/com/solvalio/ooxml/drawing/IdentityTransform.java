/*
 * Transform that returns rectangles unchanged, reports clipping on and flipping off, and returns
 * null for every point.
 */
package com.solvalio.ooxml.drawing;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class IdentityTransform implements Transform {

	@Override
	public Point2D transformPoint(float x, float y, float width, 
			float height) {
		return null;
	}

	@Override
	public Rectangle2D transformRect(Rectangle2D rect) {
		// The same instance comes back, so caller changes affect the argument.
		return rect;
	}

	@Override
	public boolean isClipped() {
		return true;
	}

	@Override
	public boolean isFlipped() {
		return false;
	}
}
