/*
 * Builds a single closed three-cornered path with curved sides and short rounded turns at each
 * corner in a 10240-unit reference square, then scales and flips it into the icon's bounds for a
 * FormXObjectWriter. The constructor supplies the size and setColor the fill colour.
 */
package com.solvalio.pdf.icons;

import com.solvalio.pdf.io.FormXObjectWriter;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class TriangleIcon implements Icon2 {
	private static final int REFERENCE_WIDTH = 10240;
	private static final int REFERENCE_HEIGHT = 10240;
	private static final float LINE_WIDTH = 0.75f;

	private double width;
	private double height;
	private Color color;

	public TriangleIcon(double width, double height) {
		this.width = width;
		this.height = height;
	}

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
	public void draw(FormXObjectWriter xobj) {
		// triangle with rounded corners in the 10240 unit reference square
		GeneralPath bcPath = new GeneralPath();
		// The apex is at small y (1595) and the base at y 8960, so the flip turns the point toward
		// the high-y end: for a 20 by 20 icon the apex lands at y 16.9 and the base at y 2.5.
		bcPath.moveTo(5396f, 1754f);
		bcPath.curveTo(6000f, 4440f, 6800f, 6240f, 9319f, 8479f);
		bcPath.curveTo(9379f, 8580f, 9379f, 8697f, 9320f, 8799f);
		bcPath.curveTo(9262f, 8901f, 9161f, 8960f, 9043f, 8960f);
		bcPath.lineTo(1197f, 8960f);
		bcPath.curveTo(1079f, 8960f, 978f, 8901f, 920f, 8799f);
		bcPath.curveTo(861f, 8697f, 861f, 8580f, 921f, 8479f);
		bcPath.curveTo(3400f, 6240f, 4200f, 4440f, 4844f, 1754f);
		bcPath.curveTo(4903f, 1653f, 5003f, 1595f, 5120f, 1595f);
		bcPath.curveTo(5237f, 1595f, 5337f, 1653f, 5396f, 1754f);
		bcPath.closePath();

		// compute the transform and scale factor
		AffineTransform transform = new AffineTransform(1, 0, 0, -1, 0, height);
		double sb = Math.min(width / REFERENCE_WIDTH, height / REFERENCE_HEIGHT);
		transform.scale(sb, sb);

		// flip and scale the path into the icon's bounds
		Shape t = transform.createTransformedShape(bcPath);

		xobj.setLineWidth(LINE_WIDTH);

		// fill the path
		xobj.setFillColor(color);

		// stroke the path
		xobj.setStrokeColor(Color.black);

		xobj.drawShape(t);
	}
}
