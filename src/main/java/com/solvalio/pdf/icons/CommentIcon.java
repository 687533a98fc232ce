/*
 * Draws a single closed outline in a 10240-unit reference square: a rounded body centred near
 * (5120, 4160) with a tail curving out to (5120, 9280). The outline is scaled into the icon's box
 * and handed to a FormXObjectWriter. Width and height are fixed at construction, and the fill
 * colour from setColor is passed on unchanged at draw time.
 */
package com.solvalio.pdf.icons;

import com.solvalio.pdf.io.FormXObjectWriter;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class CommentIcon implements Icon2 {
	
	private static final int REFERENCE_WIDTH = 10240;
	private static final int REFERENCE_HEIGHT = 10240;
	private static final float STROKE_WIDTH = 0.75f;
	
	private double width, height;
	private Color color;

	public CommentIcon(double width, double height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void setColor(Color color) {
		this.color = color;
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
	public void draw(FormXObjectWriter xMode) {
		GeneralPath path = new GeneralPath();

		path.moveTo(5120, 640);
		path.curveTo(7594, 640, 9600, 2216, 9600, 4160);
		path.curveTo(9600, 5071, 9160, 5900, 8438, 6525);
		path.curveTo(8330, 6618, 8264, 6728, 8232, 6866);
		path.curveTo(7914, 8259, 6746, 9280, 5120, 9280);
		path.curveTo(5333, 9067, 5474, 8805, 5569, 8519);
		path.curveTo(5635, 8321, 5606, 8121, 5485, 7950);
		path.curveTo(5365, 7778, 5187, 7683, 4978, 7678);
		path.curveTo(2569, 7619, 640, 6067, 640, 4160);
		path.curveTo(640, 2216, 2646, 640, 5120, 640);
		path.closePath();
		
		// With the scale below, a point maps to (s·x, height − s·y), so the tail, authored at the
		// largest y, ends up with the lowest y in the output; with s = height/10240, y = 9280
		// lands at about 0.094·height.
		AffineTransform flipVertically = new AffineTransform(1, 0, 0, -1, 0, height);
		double scale = Math.min(width / REFERENCE_WIDTH, height / REFERENCE_HEIGHT);

		flipVertically.scale(scale, scale);
		
		Shape shape = flipVertically.createTransformedShape(path);
		
		xMode.setLineWidth(STROKE_WIDTH);
		xMode.setFillColor(color);
		xMode.setStrokeColor(Color.BLACK);
		xMode.drawShape(shape);
	}
}
