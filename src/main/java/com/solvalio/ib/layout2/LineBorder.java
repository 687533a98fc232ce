/*
 * Horizontal border line at (x, y) with a length, stroked with a given color and width. A Double
 * style adds a second line twice the width below the first. Merging is double dispatch: merge
 * calls prepend on the other piece, and a LineBorder answers by calling mergeLine. Two lines that
 * match and touch become one longer line; otherwise they are joined in a PathChain.
 */
package com.solvalio.ib.layout2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

public class LineBorder implements Combinable {

	private Color color;
	private float width;
	private LineSpacing style;
	private float x;
	private float y;
	private float length;

	public LineBorder(Color color, float width, LineSpacing style, float x, float y, float length) {
		super();
		this.color = color;
		this.width = width;
		this.style = style;
		this.x = x;
		this.y = y;
		this.length = length;
	}

	@Override
	public Combinable merge(Combinable s) {
		// Merging with null keeps this line.
		if (s == null)
			return this;
		return s.prepend(this);
	}

	@Override
	public void paint(Graphics2D g2d) {
		AffineTransform save = g2d.getTransform();
		Color oldColor = g2d.getColor();
		Stroke oldStroke = g2d.getStroke();
		// Drawing is done in coordinates translated to (x, y), and the transform, color and stroke
		// are restored afterwards.
		g2d.translate(x, y);
		g2d.setColor(color);
		g2d.setStroke(new BasicStroke(width));
		g2d.draw(new Line2D.Float(0, 0, length, 0));
		if (style == LineSpacing.Double)
			g2d.draw(new Line2D.Float(0, width+width, length, width+width));
		g2d.setTransform(save);
		g2d.setColor(oldColor);
		g2d.setStroke(oldStroke);
	}

	public Color getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}

	public LineSpacing getStyle() {
		return style;
	}

	public float getY() {
		return y;
	}

	public float getX() {
		return x;
	}

	public float getLength() {
		return length;
	}

	@Override
	public Combinable prepend(LineBorder s) {
		return s.mergeLine(this);
	}

	/**
	 * Joins only when color, width, style and y are equal and this line reaches l's start. For
	 * example, x 0 and length 10 with l at x 8 and length 5 give a line from 0 with length 13.
	 */
	Combinable mergeLine(LineBorder l) {
		if (color.equals(l.getColor())
				&& width == l.getWidth()
				&& style == l.getStyle()
				&& y == l.getY()
				&& x+length >= l.getX()) {
			return new LineBorder(color, width, style, x, y, l.getX()-x+l.getLength());
		}
		return new PathChain(this, l);
	}

	public Combinable mergeWith(PathChain p) {
		return p.prepend(this);
	}

	@Override
	public Combinable concat(PathChain p) {
		return p.append(this);
	}

	/**
	 * Uses the same test and result as mergeLine but returns null instead of a PathChain when the
	 * lines cannot be joined.
	 */
	LineBorder tryMerge(LineBorder l) {
		if (color.equals(l.getColor())
				&& width == l.getWidth()
				&& style == l.getStyle()
				&& y == l.getY()
				&& x+length >= l.getX()) {
			return new LineBorder(color, width, style, x, y, l.getX()-x+l.getLength());
		}
		return null;
	}

}
