/*
 * Adapts an image source to a drawable factory: the constructor takes the fill drawable from the
 * source and fixes the bounds once, and the overrides return those stored values, with rotation
 * always zero.
 */
package com.solvalio.h.escher;

import com.solvalio.shapes.AbstractDrawableFactory;
import com.solvalio.layout.ImageSource;
import com.solvalio.ooxml.drawing.Drawable;

import java.awt.geom.Rectangle2D;

public class EscherShapeBounds extends AbstractDrawableFactory {

	private Rectangle2D bounds = null;
	private Drawable shape;

	public EscherShapeBounds(ImageSource source) {
		shape = source.cropByFraction((float[]) null);

		// The scaled sizes are divided by 1000, and by 20 more for the bounds.
		float shapeWidth = (source.getWidth() * source.getOriginalHeight()) / 1000;
		float shapeHeight = (source.getHeight() * source.getOriginalWidth()) / 1000;
		// The bounds sit at the origin; for example, a shapeWidth of 2000 gives a width of 100.
		bounds = new Rectangle2D.Double(0, 0, shapeWidth/20, shapeHeight/20);
	}

	@Override
	public Rectangle2D getFigureBounds() {
		return bounds;
	}

	@Override
	protected Drawable createFillSource() {
		return shape;
	}

	@Override
	public float getRotation() {
		return 0;
	}
}
