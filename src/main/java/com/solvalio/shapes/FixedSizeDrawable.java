/*
 * Wraps a Figure and builds it at a fixed width and height. It keeps the figure's bounds origin,
 * or (0,0) when the figure has no bounds, and replaces the size.
 */
package com.solvalio.shapes;

import com.solvalio.office.OfficeException;

import java.awt.geom.Rectangle2D;

public class FixedSizeDrawable implements FigureSource {

	private Figure drawable;
	private float width;
	private float height;

	public FixedSizeDrawable(Figure drawable, float width, float height) {
		this.drawable = drawable;
		this.width = width;
		this.height = height;
	}

	@Override
	public DrawingNode build(ShapeContext context) throws OfficeException {
		Rectangle2D bounds = getBounds();
		if (bounds == null) {
			bounds = new Rectangle2D.Float();
		}

		bounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(), width,
				height);

		// Both start at 1, so min gives 1 and the figure is built with unit scale factors.
		float w = 1;
		float h = 1;

		w = h = Math.min(w, h);

		return drawable.build(context, bounds, w, h);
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
