/*
 * Holds the painters built for one geometry, with each path part followed by its arrows, and
 * paints them in list order using either fixed colors or a drawable's paints. The constructor
 * copies the given list into its own.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.drawing.model.ColorScheme;
import com.solvalio.drawing.model.Drawable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

public class ShapeOutline {
	private List<ShapePainter> parts = new ArrayList<ShapePainter>();

	public ShapeOutline(List<ShapePainter> parts) {
		this.parts.addAll(parts);
	}
	public void draw(Graphics2D g2, Color fill, Color line) {
		for(ShapePainter p: parts) {
			p.paintColors(g2, fill, line);
		}
	}

	public void draw(Graphics2D g2, Drawable d, Color defaultFont, ColorScheme colorScheme) {
		for(ShapePainter p: parts) {
			p.paintWithPaint(g2, d, defaultFont, colorScheme);
		}
	}

	/**
	 * Returns the outline of all parts as a single shape.
	 * 
	 */
	public Shape getShape() {
		// A single part is returned as is; otherwise the parts are appended unconnected into one
		// path, and no parts give an empty path.
		if (parts.size() == 1) {
			return parts.get(0).getShape();
		}

		Path2D.Double geometry = new Path2D.Double();
		for (ShapePainter part : parts) {
			geometry.append(part.getShape(), false);
		}
		return geometry;
	}
}
