/*
 * Builds a PaintedFigure for the given bounds. When the subclass's fill source is not null it
 * becomes a DrawerPainter sized to the bounds, and otherwise Painter.EMPTY is used. The figure
 * then gets a RotatedFitTransform if the context is rotated, or a RotationTransform if not; both
 * take getRotation and the width and height factors.
 */
package com.solvalio.shapes;

import com.solvalio.office.OfficeException;
import com.solvalio.ooxml.drawing.Drawable;

import java.awt.geom.Rectangle2D;

public abstract class AbstractDrawableFactory implements Figure {

	@Override
	public DrawingNode build(ShapeContext context, Rectangle2D bounds, float width, float height) throws OfficeException {
		Drawable fillSource = createFillSource();

		Painter painter = Painter.EMPTY;
		if (fillSource != null) {
			painter = new DrawerPainter(fillSource, (float) bounds.getWidth(), (float) bounds.getHeight());
		}

		PaintedFigure shape = new PaintedFigure(bounds, painter);

		TransformSource transformProvider = null;
		if (context.isRotated()) {
			transformProvider = new RotatedFitTransform(bounds, getRotation(), width, height);
		} else {
			transformProvider = new RotationTransform(bounds, getRotation(), width, height);

		}

		shape.setTransform(transformProvider);

		return shape;
	}

	/**
	 * A null return leaves the figure unpainted, though it still has its bounds and transform.
	 */
	protected abstract Drawable createFillSource();
}
