/*
 * Fills a shape with one fixed colour.
 */
package com.solvalio.shapes;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

public class SolidColorPainter implements ShapePainter {

	private Color color;

	public SolidColorPainter(Color color) {
		this.color = color;
	}

	@Override
	public void paint(Shape clipShape, Graphics2D g) {
		Color old = g.getColor();
		g.setColor(color);
		g.fill(clipShape);
		// Restores the previous colour, so later drawing on the same Graphics2D keeps its own
		// colour.
		g.setColor(old);
	}

}
