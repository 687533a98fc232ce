package com.solvalio.pdf.icons;

import com.solvalio.pdf.io.FormXObjectWriter;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * Base of the note icons whose outline is built on the 10240-unit grid (y pointing down), like the
 * other icons of this package: the outline is scaled uniformly into the icon's width and height,
 * filled with the icon colour and outlined in black.
 */
abstract class GridIcon implements Icon2 {

	private final double width;
	private final double height;
	/**
	 * Null until setColor is called; draw passes it on as it is.
	 */
	private Color color;

	/**
	 * Outlines use 0..10240 on both axes.
	 */
	static final int BASE_SIZE = 10240;
	/**
	 * Set after the outline is transformed, so it is in icon units and does not scale with the
	 * icon.
	 */
	private static final float STROKE_WIDTH = 0.75f;

	GridIcon(double width, double height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * @return the outline of the icon on the 10240-unit grid
	 */
	abstract Shape createOutline();

	@Override
	public void setColor(Color c) {
		color = c;
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public void draw(FormXObjectWriter writer) {
		// Flip the y axis and scale the outline from its grid to the icon size
		AffineTransform at = new AffineTransform(1, 0, 0, -1, 0, height);
		// The smaller factor keeps the aspect; on a non-square icon the outline sits at the left
		// and top edge, not centred.
		double scale = Math.min(width / BASE_SIZE, height / BASE_SIZE);
		at.scale(scale, scale);

		Shape s = at.createTransformedShape(createOutline());

		writer.setLineWidth(STROKE_WIDTH);
		writer.setFillColor(color);
		writer.setStrokeColor(Color.black);

		writer.drawShape(s);
	}
}
