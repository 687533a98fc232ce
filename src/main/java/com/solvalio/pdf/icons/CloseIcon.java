/*
 * Builds a closed outline shaped as an X with rounded arm ends in a 10240-unit reference square.
 * It then maps the outline into the icon's width by height box and hands it to a
 * FormXObjectWriter. The size is fixed at construction. The fill colour comes from setColor and is
 * passed on as stored at draw time, so it is null if setColor was never called.
 */
package com.solvalio.pdf.icons;

import com.solvalio.pdf.io.FormXObjectWriter;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class CloseIcon implements Icon2 {
	
	/**
	 * Side of the square the path coordinates are authored in; the X's points stay between 1382
	 * and 8858, leaving a margin inside it.
	 */
	private static final int REFERENCE_WIDTH = 10240;
	private static final int REFERENCE_HEIGHT = 10240;
	private static final float STROKE_WIDTH = 0.75f;
	
	private double width, height;
	private Color color;

	public CloseIcon(double width, double height) {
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

		path.moveTo(7906, 1506);
		path.lineTo(8734, 2334);
		path.curveTo(8858, 2458, 8858, 2662, 8734, 2786);
		path.lineTo(6400, 5120);
		path.lineTo(8734, 7454);
		path.curveTo(8858, 7578, 8858, 7782, 8734, 7906);
		path.lineTo(7906, 8734);
		path.curveTo(7782, 8858, 7578, 8858, 7454, 8734);
		path.lineTo(5120, 6400);
		path.lineTo(2786, 8734);
		path.curveTo(2662, 8858, 2458, 8858, 2334, 8734);
		path.lineTo(1506, 7906);
		path.curveTo(1382, 7782, 1382, 7578, 1506, 7454);
		path.lineTo(3840, 5120);
		path.lineTo(1506, 2786);
		path.curveTo(1382, 2662, 1382, 2458, 1506, 2334);
		path.lineTo(2334, 1506);
		path.curveTo(2458, 1382, 2662, 1382, 2786, 1506);
		path.lineTo(5120, 3840);
		path.lineTo(7454, 1506);
		path.curveTo(7578, 1382, 7782, 1382, 7906, 1506);
		path.closePath();
		
		// Flips the y axis about the box height; combined with the scale below, a point maps to
		// (s·x, height − s·y).
		AffineTransform flipVertically = new AffineTransform(1, 0, 0, -1, 0, height);
		// A uniform scale from the tighter side keeps proportions: a 20×20 box gives 20/10240 ≈
		// 0.00195, putting the centre (5120, 5120) at (10, 10), while in a 40×20 box the height
		// wins and the spare width stays on the right.
		double scale = Math.min(width / REFERENCE_WIDTH, height / REFERENCE_HEIGHT);

		flipVertically.scale(scale, scale);
		
		Shape shape = flipVertically.createTransformedShape(path);
		
		xMode.setLineWidth(STROKE_WIDTH);
		xMode.setFillColor(color);
		xMode.setStrokeColor(Color.BLACK);
		xMode.drawShape(shape);
	}

}
