package com.solvalio.ooxml.geometry;

import com.solvalio.drawing.model.ColorScheme;
import com.solvalio.drawing.model.Drawable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * Paints a shape, honouring per-path fill and stroke flags.
 */
public class ShapePainter {
	private Shape shape;
	private boolean fillEnabled;
	private boolean strokeEnabled;

	public ShapePainter(Shape shape, boolean fillEnabled, boolean strokeEnabled) {
		this.shape = shape;
		this.fillEnabled = fillEnabled;
		this.strokeEnabled = strokeEnabled;
	}

	/**
	 * Paint the shape using the given fill (or null for no filling) and stroke
	 * (or null for no stroking) color.
	 * 
	 * @param g2
	 * @param fill
	 * @param stroke
	 */
	public void paintColors(Graphics2D g2, Color fill, Color stroke) {
		if(fillEnabled && fill != null) {
			// Restores the previous color so callers keep their graphics state.
			Color oldcolor = g2.getColor();
			g2.setColor(fill);
			g2.fill(shape);
			g2.setColor(oldcolor);
		}
		
		if(strokeEnabled && stroke != null) {
			Color oldcolor = g2.getColor();
			g2.setColor(stroke);
			g2.draw(shape);
			g2.setColor(oldcolor);
		}
	}
	
	public void paintWithPaint(Graphics2D g2, Drawable fill, Color stroke, ColorScheme colorScheme) {
		// The Drawable paints the fill itself; the color is not saved or restored here.
		if(fillEnabled && fill != null)
			fill.draw(g2, shape, colorScheme);

		if(strokeEnabled && stroke != null) {
			Color oldcolor = g2.getColor();
			g2.setColor(stroke);
			g2.draw(shape);
			g2.setColor(oldcolor);
		}
	}
	
	public Shape getShape() {
		return shape;
	}
}
