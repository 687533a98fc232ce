/*
 * Builds a wrapped Figure at origin (0,0) with unit factors. The size comes from the figure's
 * bounds, or from the context's bounds when the figure has none, multiplied by the context
 * transform's scale elements.
 */
package com.solvalio.shapes;

import com.solvalio.office.OfficeException;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class ScaledDrawable implements FigureSource {
	private Figure drawable;

	public ScaledDrawable(Figure drawable) {
		this.drawable = drawable;
	}

	@Override
	public DrawingNode build(ShapeContext context) throws OfficeException {
		Rectangle2D bounds = getBounds();
		if (bounds == null) {
			bounds = context.getBounds();
		}

		AffineTransform t = context.getTransform();
		// Bounds of 100×50 under scales of 2 and 0.5 become (0,0,200,25).
		bounds = new Rectangle2D.Double(
				0, 0,
				bounds.getWidth() * t.getScaleX(),
				bounds.getHeight() * t.getScaleY()
		);

		return drawable.build(context, bounds, 1, 1);
	}

	@Override
	public Rectangle2D getBounds() {
		return drawable.getFigureBounds();
	}

	@Override
	public boolean isVisible() {
		if (drawable.getRotation() != 0) {
			return true;
		}
		return false;
	}
}
