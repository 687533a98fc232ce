/*
 * Wraps a fixed-size drawable as a layout element. The constructor copies the source's bounds into
 * the element's size and position, the box size keeps reporting those bounds, and painting passes
 * the bounds' width and height to the drawable.
 */
package com.solvalio.ib.layout2;

import com.solvalio.word.reader.shape.Bounded;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.LayoutSettings;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class ShapeBox extends ShapeElement {
	private com.solvalio.ooxml.drawing.Drawable content;
	private Rectangle2D bounds;

	public ShapeBox(com.solvalio.ooxml.drawing.Drawable drawable, Bounded bounded, LayoutSettings c) {
		super(c);

		bounds = bounded.getBounds();
		content = drawable;

		// All six values come from the one rectangle read above, so a box at (10, 20) sized 30 by
		// 40 gets right 40 and bottom 60.
		setWidth((float)bounds.getWidth());
		setHeight((float)bounds.getHeight());
		setRight((float)bounds.getMaxX());
		setBottom((float)bounds.getMaxY());
		setX((float)bounds.getX());
		setY((float)bounds.getY());
	}

	@Override
	protected Shape createShape() {
		return null;
	}

	@Override
	public float getBoxWidth() {
		return (float)bounds.getWidth();
	}

	@Override
	public float getBoxHeight() {
		return (float)bounds.getHeight();
	}

	@Override
	public void paint(Graphics2D g) throws LayoutException {
		content.draw(g, (float)bounds.getWidth(), (float)bounds.getHeight());
	}
}
