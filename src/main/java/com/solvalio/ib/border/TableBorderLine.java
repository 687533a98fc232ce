/*
 * Holds and paints one horizontal border segment: a colour, a start x, a length at height y, a
 * thickness, a style, and the border met at each end. Each end border's spacing lengthens the
 * painted segment beyond its nominal ends. extendTo merges a following segment into this one.
 */
package com.solvalio.ib.border;

import com.solvalio.bb.layout.BorderStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

public class TableBorderLine {
	private Color color;
	private BorderStyle startBorder;
	private BorderStyle endBorder;
	private double startX;
	private double length;
	private double thickness;
	private double y;
	private int style;
	
	public TableBorderLine(Color color, BorderStyle sb, BorderStyle eb, double x, double l, double t, double y, int style) {
		this.color = color;
		this.startBorder = sb;
		this.endBorder = eb;
		startX = x;
		length = l;
		thickness = t;
		this.y = y;
		this.style = style;
	}

	/**
	 * Keeps this start and takes the other line's end border and end x. Example: a line from 10 to
	 * 30 extended to one ending at 55 gets length 45.
	 */
	public void extendTo(TableBorderLine tabBl) {
		endBorder = tabBl.endBorder;
		
		length = tabBl.getEndX() - startX;
	}

	public void paint(Graphics2D g) {
		Color prevColor = g.getColor();
		g.setColor(color);
		
		// style 2 is drawn as two thin parallel strips
		if (style == 2) {
			// Two strips, each a third of the thickness tall: the upper starts at y minus five
			// sixths of the thickness, the lower at y. With thickness 3 they cover y-2.5 to y-1.5
			// and y to y+1. The upper strip always grows by an end border's spacing; the lower
			// grows only when that border is not style 2 with the same thickness.
			double x1 = startX;
			double x2 = startX + length;
			double y1 = y - thickness * 5 / 6;
			double x3 = startX;
			double x4 = startX + length;
			double y2 = y;
			
			if (startBorder != null) {
				x1 = x1 - startBorder.getSpacing();
				if (startBorder.getStyle() != 2 ||
					startBorder.getThickness() != thickness) {
					x3 = x1;
				}
			}
			
			if (endBorder != null) {
				x2 = x2 + endBorder.getSpacing();
				if (endBorder.getStyle() != 2 ||
					endBorder.getThickness() != thickness) {
					x4 = x2;
				}
			}
			
			Rectangle2D.Double r = new Rectangle2D.Double(x1, y1, x2 - x1, thickness / 3);
			Rectangle2D.Double r2 = new Rectangle2D.Double(x3, y2, x4 - x3, thickness / 3);

			Area area = new Area(r);
			area.add(new Area(r2));
			g.fill(area);
		} else {
			// One full-thickness rectangle from y downward, lengthened at each end by that end
			// border's spacing.
			double x1 = startX;
			double x2 = startX + length;
			double y1 = y;
			
			if (startBorder != null) {
				x1 = x1 - startBorder.getSpacing();
			}
			if (endBorder != null) {
				x2 = x2 + endBorder.getSpacing();	
			}
			
			Rectangle2D.Double r = new Rectangle2D.Double(x1, y1, x2 - x1, thickness);
			g.fill(r);
		}
		
		g.setColor(prevColor);
	}

	public double getStartX() {
		return startX;
	}
	
	public double getEndX() {
		return startX + length;
	}
	
	public int getStyle() {
		return style;
	}

	public Color getColor() {
		return color;
	}

	public double getThickness() {
		return thickness;
	}

}
