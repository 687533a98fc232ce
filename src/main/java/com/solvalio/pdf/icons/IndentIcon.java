/*
 * Renders an indent icon, three horizontal bars above a hooked arrow, into a FormXObjectWriter at
 * the constructor's width and height. draw traces the shapes as four closed subpaths on a
 * 10240-unit grid with y pointing down and flips and scales them in one transform. The writer then
 * fills them with the setColor colour and strokes them in black.
 */
package com.solvalio.pdf.icons;

import com.solvalio.pdf.io.FormXObjectWriter;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class IndentIcon implements Icon2 {

	private double width;
	private double height;
	private Color color;

	private static final int BASE_WIDTH = 10240;
	private static final int BASE_HEIGHT = 10240;
	private static final float STROKE_WIDTH = 0.75f;

	public IndentIcon(double width, double height) {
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

		// The arrow points left: its shaft runs right from (2880, 8393), bends up into a stub
		// ending at y 4913, comes back, and meets the head, whose tip is near x 852.
		gp.moveTo(2880, 8392.98828125f); // (2.8125f, 8.196277441f)
		gp.lineTo(7180, 8392.98828125f);
		gp.curveTo(7709, 8392.98828125f, 8309, 8296, 8657, 7949);
		gp.curveTo(9004, 7601.98828125f, 9100, 7001, 9100, 6472);
		gp.lineTo(9100, 4912.98828125f);
		gp.lineTo(7820, 4912.98828125f);
		gp.lineTo(7820, 6472.98828125f);
		gp.curveTo(7820, 6648.98828125f, 7748, 6808, 7632, 6924);
		gp.curveTo(7516, 7040.98828125f, 7356, 7112, 7180, 7112);
		gp.lineTo(2880, 7112.98828125f);
		gp.lineTo(3567, 6425.98828125f);

		gp.curveTo(3613, 6378.98828125f, 3627, 6312, 3601, 6251);
		gp.curveTo(3576, 6190.98828125f, 3519, 6151, 3454, 6152);
		gp.lineTo(2615, 6159.98828125f);
		gp.curveTo(2439, 6160.98828125f, 2287, 6222, 2162, 6346);
		gp.lineTo(976, 7533.98828125f);
		gp.curveTo(852, 7657.98828125f, 852, 7861, 976, 7985);
		gp.lineTo(2162, 9171.98828125f);
		gp.curveTo(2287, 9296.98828125f, 2439, 9360, 2615, 9359);
		gp.lineTo(3454, 9352.98828125f);
		gp.curveTo(3520, 9351.98828125f, 3576, 9314, 3601, 9253);
		gp.curveTo(3627, 9192.98828125f, 3613, 9126, 3567, 9079);
		// closePath adds the straight edge from (3567, 9079) back to the start, closing the head
		// against the shaft.
		gp.closePath();

		// Each bar is 770 units tall except the short one, which is 750. No bar overlaps another
		// subpath, so their order does not change the filled area.
		gp.moveTo(699, 1046);
		gp.lineTo(9453, 1046);
		gp.lineTo(9453, 1816);
		gp.lineTo(699, 1816);
		gp.closePath();

		gp.moveTo(699, 4000);
		gp.lineTo(4590, 4000);
		gp.lineTo(4590, 4750);
		gp.lineTo(699, 4750);
		gp.closePath();

		gp.moveTo(699, 2587);
		gp.lineTo(9453, 2587);
		gp.lineTo(9453, 3357);
		gp.lineTo(699, 3357);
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
}
