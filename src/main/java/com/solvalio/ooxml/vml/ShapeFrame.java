/*
 * Exposes an image as a drawable factory. The image's drawable is the fill source, and the given
 * bounds are returned as the figure bounds, with no rotation.
 */
package com.solvalio.ooxml.vml;

import com.solvalio.ooxml.drawing.Drawable;
import com.solvalio.shapes.AbstractDrawableFactory;
import com.solvalio.layout.ImageSource;

import java.awt.geom.Rectangle2D;

public class ShapeFrame extends AbstractDrawableFactory {
	private Rectangle2D bounds = null;
	private Drawable content;
	
	public ShapeFrame(ImageSource image, Rectangle2D bounds) {
		// The cast on null selects the int[] overload of crop.
		content = image.crop((int[])null);
		this.bounds = bounds;
	}

	@Override
	public Rectangle2D getFigureBounds() {
		return bounds;
	}

	@Override
	protected Drawable createFillSource() {
		return content;
	}
	
	@Override
	public float getRotation() {
		return 0;
	}
}
