/*
 * Renders a check mark as one closed outline into a FormXObjectWriter at the size given to the
 * constructor. draw builds the outline on a 10240-unit grid with y pointing down, flips and scales
 * it into output space, then fills it with the colour last passed to setColor and strokes it in
 * black.
 */
package com.solvalio.pdf.icons;

import com.solvalio.pdf.io.FormXObjectWriter;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class CheckIcon implements Icon2 {

	private double width;
	private double height;
	private Color color;

	private static final int BASE_WIDTH = 10240;
	private static final int BASE_HEIGHT = 10240;
	private static final float STROKE_WIDTH = 0.75f;

	public CheckIcon(double width, double height) {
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
	public void draw(FormXObjectWriter writer) {
		GeneralPath gp = new GeneralPath();

		gp.moveTo(3840, 5760); // (3.75f, 5.63f)
		gp.lineTo(7774, 1826); // (7.59f, 1.78f)
		gp.curveTo(7898, 1702, 8102, 1702, 8226, 1826);
		gp.lineTo(9374, 2974); // (9.15f, 2.90f)
		gp.curveTo(9498, 3098, 9498, 3302, 9374, 3426);
		gp.lineTo(4066, 8734); // (3.97f, 8.53f)
		gp.curveTo(3942, 8858, 3738, 8858, 3614, 8734);
		gp.lineTo(866, 5986);
		gp.curveTo(742, 5862, 742, 5658, 866, 5534);
		gp.lineTo(2014, 4386);
		gp.curveTo(2138, 4262, 2342, 4262, 2466, 4386);
		gp.lineTo(3840, 5760); // (3.75f, 5.63f)
		gp.closePath();

		// Flip the y axis and scale the path from its 10240-unit grid to the icon size
		AffineTransform at = new AffineTransform(1, 0, 0, -1, 0, height);
		// The smaller ratio keeps the mark square: at 20 by 20 the scale is 20/10240, so (3840,
		// 5760) lands at (7.5, 20 - 11.25) = (7.5, 8.75).
		double scale = Math.min(width / BASE_WIDTH, height / BASE_HEIGHT);
		at.scale(scale, scale);

		Shape s = at.createTransformedShape(gp);

		writer.setLineWidth(STROKE_WIDTH);
		writer.setFillColor(color);
		writer.setStrokeColor(Color.black);

		writer.drawShape(s);
	}
}
