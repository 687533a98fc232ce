/*
 * Line style whose subclasses supply width, dash offset and colour. drawLine paints a solid
 * segment from these, and equalsStyle compares all three.
 */
package com.solvalio.layout;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

public abstract class LineStyle {

	public abstract float getLineWidth();

	public abstract float getDashOffset();

	public abstract Color getLineColor();

	public void drawLine(Graphics2D g, float x0, float y0, float x1, float y1) {
		// Nothing is drawn for zero or negative width. A null colour falls back to black, and end
		// points are rounded to whole pixels.
		if (getLineWidth() > 0) {
			g.setColor(getLineColor() != null ? getLineColor() : Color.black);
			g.setStroke(new BasicStroke(getLineWidth()));
			g.drawLine(Math.round(x0), Math.round(y0), Math.round(x1), Math.round(y1));
		}

	}

	public boolean equalsStyle(LineStyle other) {
		if (other == null)
			return false;
		if (other == this)
			return true;

		return getLineWidth() == other.getLineWidth() && getDashOffset() == other.getDashOffset() && (getLineColor() == null ? other.getLineColor() == null : getLineColor().equals(other.getLineColor()));
	}

}
