/*
 * Draws one path made of three closed subpaths in a 10240-unit reference square. The first is an
 * angled shaft with stepped notches, the second a circle of radius 2560 centred at (7040, 3200),
 * and the third a circle of radius 640 centred at (7680, 2560) inside it. The path is flipped and
 * scaled into the icon's box. It is handed to a FormXObjectWriter with a 0.75 line width, a black
 * stroke colour and the setColor colour as fill.
 */
package com.solvalio.pdf.icons;

import com.solvalio.pdf.io.FormXObjectWriter;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class KeyIcon implements Icon2 {
	
	private static final int REFERENCE_WIDTH = 10240;
	private static final int REFERENCE_HEIGHT = 10240;
	private static final float STROKE_WIDTH = 0.75f;
	
	private double width, height;
	private Color color;

	public KeyIcon(double width, double height) {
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

		// The shaft starts near where the diagonal meets the large circle's edge, runs out to its
		// end around (1284, 8273), steps back through three 585-unit notches and returns along an
		// inner groove.
		path.moveTo(4441, 4442);
		path.lineTo(1377, 7505);
		path.curveTo(1315, 7567, 1284, 7643, 1284, 7731);
		path.lineTo(1284, 8273);
		path.curveTo(1284, 8413, 1369, 8532, 1502, 8577);
		path.lineTo(2454, 8894);
		path.curveTo(2571, 8933, 2693, 8904, 2781, 8817);
		path.lineTo(2781, 8817);
		path.lineTo(2781, 8231);
		path.curveTo(2781, 8055, 2925, 7911, 3101, 7911);
		path.lineTo(3686, 7911);
		path.lineTo(3686, 7326);
		path.curveTo(3686, 7150, 3830, 7006, 4006, 7006);
		path.lineTo(4591, 7006);
		path.lineTo(4591, 6421);
		path.curveTo(4591, 6245, 4735, 6101, 4911, 6101);
		path.lineTo(5496, 6101);
		path.lineTo(5798, 5799);
		path.curveTo(5404, 5611, 5060, 5335, 4790, 4998);
		path.lineTo(1962, 7825);
		path.lineTo(2026, 7309);
		path.lineTo(4602, 4733);
		path.curveTo(4543, 4640, 4489, 4542, 4441, 4442);
		path.closePath();
		path.moveTo(7040, 640);
		path.curveTo(8454, 640, 9600, 1786, 9600, 3200);
		path.curveTo(9600, 4614, 8454, 5760, 7040, 5760);
		path.curveTo(5626, 5760, 4480, 4614, 4480, 3200);
		path.curveTo(4480, 1786, 5626, 640, 7040, 640);
		path.closePath();
		path.moveTo(7680, 1920);
		path.curveTo(7327, 1920, 7040, 2207, 7040, 2560);
		path.curveTo(7040, 2913, 7327, 3200, 7680, 3200);
		path.curveTo(8033, 3200, 8320, 2913, 8320, 2560);
		path.curveTo(8320, 2207, 8033, 1920, 7680, 1920);
		path.closePath();
		
		AffineTransform flipVertically = new AffineTransform(1, 0, 0, -1, 0, height);
		// The scale comes from the tighter side so proportions hold: a 16×16 box gives 16/10240 =
		// 0.0015625, mapping the circle centre (7040, 3200) to (11, 16 − 5) = (11, 11).
		double scale = Math.min(width / REFERENCE_WIDTH, height / REFERENCE_HEIGHT);

		flipVertically.scale(scale, scale);
		
		Shape shape = flipVertically.createTransformedShape(path);
		
		xMode.setLineWidth(STROKE_WIDTH);
		xMode.setFillColor(color);
		xMode.setStrokeColor(Color.BLACK);
		xMode.drawShape(shape);
	}
}
