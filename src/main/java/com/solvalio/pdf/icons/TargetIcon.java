/*
 * Draws a target of concentric rings around a centre dot as one path in a 10240-unit reference
 * square, then scales and flips it into the icon's bounds for a FormXObjectWriter. The size is
 * fixed in the constructor and the fill colour comes from setColor, and draw builds a new path on
 * every call.
 */
package com.solvalio.pdf.icons;

import com.solvalio.pdf.io.FormXObjectWriter;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class TargetIcon implements Icon2 {
	private static final int REFERENCE_WIDTH = 10240;
	private static final int REFERENCE_HEIGHT = 10240;
	private static final float LINE_WIDTH = 0.75f;

	private double width;
	private double height;
	private Color color;

	public TargetIcon(double width, double height) {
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
		// five concentric circles around the centre of the reference square
		GeneralPath bcPath = new GeneralPath();
		// The radii are 4160, 3200, 2560, 1600 and 960. Each circle is four cubic arcs whose
		// control points lie about 0.5523 of the radius from the arc ends, for example 7418 - 5120
		// = 2298 for radius 4160.
		bcPath.moveTo(5120, 960f);
		bcPath.curveTo(7418, 960f, 9280, 2822f, 9280, 5120);
		bcPath.curveTo(9280, 7418, 7418, 9280f, 5120, 9280f);
		bcPath.curveTo(2822f, 9280f, 960f, 7418f, 960f, 5120f);
		bcPath.curveTo(960f, 2822f, 2822f, 960f, 5120f, 960f);
		bcPath.closePath();
		// The circles alternate direction, so under GeneralPath's default non-zero rule a fill
		// paints the 4160 to 3200 ring, the 2560 to 1600 ring and the 960 disc, with unpainted
		// gaps between them.
		bcPath.moveTo(5120f, 1920f);
		bcPath.curveTo(3353f, 1920f, 1920f, 3353f, 1920f, 5120f);
		bcPath.curveTo(1920f, 6887f, 3353f, 8320f, 5120f, 8320f);
		bcPath.curveTo(6887f, 8320f, 8320f, 6887f, 8320f, 5120f);
		bcPath.curveTo(8320f, 3353f, 6887f, 1920f, 5120f, 1920f);
		bcPath.closePath();
		bcPath.moveTo(5120f, 2560f);
		bcPath.curveTo(6534f, 2560f, 7680f, 3706f, 7680f, 5120f);
		bcPath.curveTo(7680f, 6534f, 6534f, 7680f, 5120f, 7680f);
		bcPath.curveTo(3706f, 7680f, 2560f, 6534f, 2560f, 5120f);
		bcPath.curveTo(2560f, 3706f, 3706f, 2560f, 5120f, 2560f);
		bcPath.closePath();
		bcPath.moveTo(5120f, 3520f);
		bcPath.curveTo(4236f, 3520f, 3520f, 4236f, 3520f, 5120f);
		bcPath.curveTo(3520f, 6004f, 4236f, 6720f, 5120f, 6720f);
		bcPath.curveTo(6004f, 6720f, 6720f, 6004f, 6720f, 5120f);
		bcPath.curveTo(6720f, 4236f, 6004f, 3520f, 5120f, 3520f);
		bcPath.closePath();
		bcPath.moveTo(5120f, 4160f);
		bcPath.curveTo(5650f, 4160f, 6080f, 4590f, 6080f, 5120f);
		bcPath.curveTo(6080f, 5650f, 5650f, 6080f, 5120f, 6080f);
		bcPath.curveTo(4590f, 6080f, 4160f, 5650f, 4160f, 5120f);
		bcPath.curveTo(4160f, 4590f, 4590f, 4160f, 5120f, 4160f);
		bcPath.closePath();

		// compute the transform and scale factor
		AffineTransform transform = new AffineTransform(1, 0, 0, -1, 0, height);
		// Using the smaller ratio keeps the circles round: for width 20 and height 40, sb is
		// 20/10240 and the target occupies y 20 to 40, leaving y 0 to 20 empty.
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
