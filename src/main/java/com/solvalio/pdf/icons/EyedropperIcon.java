/*
 * Renders an eyedropper from three closed subpaths into a FormXObjectWriter at the constructor's
 * width and height. draw lays the subpaths out on a 10240-unit grid with y pointing down and
 * applies one flip-and-scale transform. It then passes the writer the fixed line width, the
 * setColor colour as fill, black as stroke, and the resulting shape.
 */
package com.solvalio.pdf.icons;

import com.solvalio.pdf.io.FormXObjectWriter;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class EyedropperIcon implements Icon2 {
	private double width;
	private double height;

	private static final int BASE_WIDTH = 10240;
	private static final int BASE_HEIGHT = 10240;
	private static final float STROKE_WIDTH = 0.75f;

	private Color color;

	public EyedropperIcon(double width, double height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void setColor(Color c) {
		color = c;
	}

	@Override
	public void draw(FormXObjectWriter writer) {
		GeneralPath gp = new GeneralPath();

		// Drop tip: a separate piece at the lower left, with a gap between it and the body's
		// lower-left edge.
		gp.moveTo(4032, 7045);
		gp.curveTo(2739, 8168, 1147, 9436, 976, 9264);
		gp.curveTo(804, 9093, 2072, 7501, 3195, 6208);
		gp.lineTo(4032, 7045);
		gp.closePath();

		gp.moveTo(6400, 2240); // (6.25f, 2.1875f)
		gp.curveTo(6080, 1920, 6080, 1280, 6400, 960); // (5.9375f, 1.875f), (5.9375f, 1.25f), (6.25f, 0.9375)
		gp.lineTo(6494, 866);
		gp.curveTo(6618, 742, 6822, 742, 6946, 866);
		gp.lineTo(9374, 3294); // (9.154296875f, 3.216796875f)
		gp.curveTo(9498, 3418, 9498, 3622, 9374, 3746);
		gp.lineTo(9280, 3840); // (9.0625f, 3.75f)
		gp.curveTo(8960, 4160, 8320, 4160, 8000, 3840);
		gp.lineTo(6400, 6080); // (6.25f, 5.9375f)
		gp.curveTo(6720, 6400, 7040, 7680, 6400, 8320); // (6.5625f, 6.25f), (6.875f, 7.5f), (6.25f, 8.125f)
		gp.lineTo(6306, 8414);
		gp.curveTo(6182, 8538, 5978, 8538, 5854, 8414);
		gp.lineTo(1826, 4386); // (1.783203125f, 4.283203125f)
		gp.curveTo(1702, 4262, 1702, 4058, 1826, 3934);
		gp.lineTo(1920, 3840); // (1.875f, 3.75f)
		gp.curveTo(2560, 3200, 3840, 3520, 4160, 3840); // (2.5f, 3.125f), (3.75f, 3.4375f), (4.0625f, 3.75f)
		gp.lineTo(6400, 2240); // (6.25f, 2.1875f)
		gp.closePath();

		// This inner piece lies inside the body and is traced in the opposite direction, so it
		// cuts a hole under even-odd or non-zero filling.
		gp.moveTo(4279, 4864); // (4.178710938f, 4.75f)
		gp.curveTo(3982, 4567, 4009, 4594, 3712, 4297);
		gp.curveTo(3530, 4152, 3125, 4052, 2983, 4317);
		gp.curveTo(2916, 4443, 2938, 4593, 3039, 4694);
		gp.lineTo(3744, 5399);
		gp.curveTo(3868, 5523, 4072, 5523, 4196, 5399);
		gp.lineTo(4279, 5316);
		gp.curveTo(4403, 5192, 4403, 4988, 4279, 4864);
		gp.closePath();

		// Flip the y axis and scale the path from its 10240-unit grid to the icon size
		AffineTransform at = new AffineTransform(1, 0, 0, -1, 0, height);
		// For a 30 by 15 icon the height ratio wins: scale is 15/10240, so (6400, 2240) maps to
		// (9.375, 15 - 3.28125) and the drawing fills only the left 15 units.
		double scale = Math.min(width / BASE_WIDTH, height / BASE_HEIGHT);
		at.scale(scale, scale);

		Shape s = at.createTransformedShape(gp);

		writer.setLineWidth(STROKE_WIDTH);
		writer.setFillColor(color);
		writer.setStrokeColor(Color.black);

		writer.drawShape(s);
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public double getHeight() {
		return height;
	}

}
