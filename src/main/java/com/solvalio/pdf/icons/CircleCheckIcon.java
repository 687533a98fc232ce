package com.solvalio.pdf.icons;

import com.solvalio.pdf.io.FormXObjectWriter;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * Draws a circle with a check mark inside it. The outline is built on a 10240-unit grid, and the
 * comments beside the path give each point divided by 1024.
 */
public class CircleCheckIcon implements Icon2 {

	private double width;
	private double height;
	private Color color;

	private static final int BASE_WIDTH = 10240;
	private static final int BASE_HEIGHT = 10240;
	/**
	 * The line width is set after the path has been scaled, so the stroke stays 0.75 output units
	 * thick at any icon size.
	 */
	private static final float STROKE_WIDTH = 0.75f;

	/**
	 * Width and height are stored as given. Nothing here checks for zero or negative sizes.
	 */
	public CircleCheckIcon(double width, double height) {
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

		// The circle is centred at (5120, 5120) with radius 4480. Each quarter curve puts its
		// control points 2474 units out, which is 4480 × 0.552, so the four Béziers closely follow
		// a true circle.
		gp.moveTo(5120, 640); // (5.0f, 0.625f)
		gp.curveTo(7594, 640, 9600, 2646, 9600, 5120); // (7.416f, 0.625f), (9.375f, 2.584f), (9.375f, 5.0f)
		gp.curveTo(9600, 7594, 7594, 9600, 5120, 9600); // (9.375f, 7.416f), (7.416f, 9.375f), (5.0f, 9.375f)
		gp.curveTo(2646, 9600, 640, 7594, 640, 5120); // (2.584f, 9.375f), (0.625f, 7.416f), (0.625f, 5.0f)
		gp.curveTo(640, 2646, 2646, 640, 5120, 640); // (0.625f, 2.584f), (2.584f, 0.625f), (5.0f, 0.625f)
		gp.closePath();

		// This second closed subpath draws the check mark inside the circle.
		gp.moveTo(2466, 5214);
		gp.curveTo(2342, 5338, 2342, 5542, 2466, 5666);
		gp.lineTo(4254, 7454);
		gp.curveTo(4378, 7578, 4582, 7578, 4706, 7454);
		gp.lineTo(8094, 4066);
		gp.curveTo(8218, 3942, 8218, 3738, 8094, 3614);
		gp.lineTo(7586, 3106);
		gp.curveTo(7462, 2982, 7258, 2982, 7134, 3106);
		gp.lineTo(4480, 5760);
		gp.lineTo(3426, 4706);
		gp.curveTo(3302, 4582, 3098, 4582, 2974, 4706);
		gp.lineTo(2466, 5214);
		gp.closePath();

		// Flip the y axis and scale the path from its 10240-unit grid to the icon size
		AffineTransform at = new AffineTransform(1, 0, 0, -1, 0, height);
		// Using the smaller ratio keeps the drawing square. For example, width 40 and height 20.48
		// give a scale of 0.002, so the icon fills 20.48 units and the extra width is left empty.
		double scale = Math.min(width / BASE_WIDTH, height / BASE_HEIGHT);
		at.scale(scale, scale);

		Shape s = at.createTransformedShape(gp);

		writer.setLineWidth(STROKE_WIDTH);
		// The fill colour is whatever setColor last stored, which is null until it is called.
		writer.setFillColor(color);
		writer.setStrokeColor(Color.black);

		writer.drawShape(s);
	}
}
