/*
 * Draws one path made of three closed subpaths in a 10240-unit reference square centred at (5120,
 * 5120). The first is an angled figure with a diagonal bar. The other two are concentric circles
 * of radius about 4480 and 3840 that form a ring around it. The path is flipped and scaled into
 * the icon's box, then handed to a FormXObjectWriter with a 0.75 line width, a black stroke and
 * the setColor colour as fill.
 */
package com.solvalio.pdf.icons;

import com.solvalio.pdf.io.FormXObjectWriter;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class ProhibitedIcon implements Icon2 {
	
	private static final int REFERENCE_WIDTH = 10240;
	private static final int REFERENCE_HEIGHT = 10240;
	private static final float STROKE_WIDTH = 0.75f;
	
	private double width, height;
	private Color color;

	public ProhibitedIcon(double width, double height) {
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

		path.moveTo(2896, 6251);
		path.lineTo(2896, 3216);
		path.curveTo(2896, 3040, 3040, 2896, 3216, 2896);
		path.lineTo(6251, 2896);
		path.curveTo(6428, 2896, 6579, 2959, 6704, 3084);
		path.lineTo(7523, 3903);
		path.curveTo(7570, 3950, 7583, 4016, 7558, 4077);
		path.curveTo(7533, 4138, 7476, 4176, 7410, 4176);
		path.lineTo(5081, 4176);
		path.lineTo(7383, 6478);
		path.curveTo(7507, 6602, 7507, 6806, 7383, 6930);
		path.lineTo(6930, 7383);
		path.curveTo(6806, 7507, 6602, 7507, 6478, 7383);
		path.lineTo(4176, 5081);
		path.lineTo(4176, 7410);
		path.curveTo(4176, 7476, 4138, 7533, 4077, 7558);
		path.curveTo(4016, 7583, 3950, 7570, 3903, 7523);
		path.lineTo(3084, 6704);
		path.curveTo(2959, 6579, 2896, 6428, 2896, 6251);
		path.closePath();

		// The outer and inner circles turn in opposite directions. The space between them is
		// therefore the filled band under both the even-odd and non-zero rules. The angled figure
		// above lies wholly inside the inner circle.
		path.moveTo(8288, 1952);
		path.curveTo(10037, 3702, 10037, 6538, 8288, 8288);
		path.curveTo(6538, 10037, 3702, 10037, 1952, 8288);
		path.curveTo(203, 6538, 203, 3702, 1952, 1952);
		path.curveTo(3702, 203, 6538, 203, 8288, 1952);
		path.closePath();

		path.moveTo(7835, 7835);
		path.curveTo(9335, 6336, 9335, 3904, 7835, 2405);
		path.curveTo(6336, 905, 3904, 905, 2405, 2405);
		path.curveTo(905, 3904, 905, 6336, 2405, 7835);
		path.curveTo(3904, 9335, 6336, 9335, 7835, 7835);
		path.closePath();

		AffineTransform flipVertically = new AffineTransform(1, 0, 0, -1, 0, height);
		// A 24×24 box gives a scale of 24/10240 ≈ 0.00234, so the outer radius of about 4480
		// becomes about 10.5 and the centre lands at (12, 12).
		double scale = Math.min(width / REFERENCE_WIDTH, height / REFERENCE_HEIGHT);

		flipVertically.scale(scale, scale);
		
		Shape shape = flipVertically.createTransformedShape(path);
		
		xMode.setLineWidth(STROKE_WIDTH);
		xMode.setFillColor(color);
		xMode.setStrokeColor(Color.BLACK);
		xMode.drawShape(shape);
	}
}
