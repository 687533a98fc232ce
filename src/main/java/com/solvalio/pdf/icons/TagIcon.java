/*
 * Renders a tag with a punched hole into a FormXObjectWriter at the constructor's width and
 * height. draw builds the outline and the hole on a 10240-unit grid with y pointing down and flips
 * and scales both in one transform. It then fills them with the setColor colour under a black
 * stroke.
 */
package com.solvalio.pdf.icons;

import com.solvalio.pdf.io.FormXObjectWriter;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class TagIcon implements Icon2 {
	private double width;
	private double height;

	private static final int BASE_WIDTH = 10240;
	private static final int BASE_HEIGHT = 10240;
	private static final float STROKE_WIDTH = 0.75f;

	private Color color;

	public TagIcon(double width, double height) {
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

		gp.moveTo(1280, 4635);
		gp.lineTo(1280, 1920);//1.25f, 1.875f
		gp.curveTo(1280, 1568, 1568, 1280, 1920, 1280);
		gp.lineTo(4635, 1280);//4.5263672f, 1.25f
		gp.curveTo(4812, 1280, 4963, 1343, 5088, 1467);
		gp.lineTo(8973, 5353);
		gp.curveTo(9223, 5602, 9223, 6009, 8973, 6258);
		gp.lineTo(6258, 8973);
		gp.curveTo(6009, 9223, 5602, 9223, 5353, 8973);
		gp.lineTo(1467, 5088);
		gp.curveTo(1343, 4963, 1280, 4812, 1280, 4635);
		gp.closePath();

		// This circle of radius 640 around (2560, 2560) is traced opposite to the outline, so it
		// stays a hole under either fill rule. At 16 by 16 (scale 1/640) it becomes radius 1
		// around (4, 12).
		gp.moveTo(2560, 1920);
		gp.curveTo(2207, 1920, 1920, 2207, 1920, 2560);
		gp.curveTo(1920, 2913, 2207, 3200, 2560, 3200);
		gp.curveTo(2913, 3200, 3200, 2913, 3200, 2560);
		gp.curveTo(3200, 2207, 2913, 1920, 2560, 1920);
		gp.closePath();

		// Flip the y axis and scale the path from its 10240-unit grid to the icon size
		AffineTransform at = new AffineTransform(1, 0, 0, -1, 0, height);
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
