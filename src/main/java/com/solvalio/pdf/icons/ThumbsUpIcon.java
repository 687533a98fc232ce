/*
 * Draws a figure of three closed subpaths, a block at the left edge and two curved outlines to its
 * right, in a 10240-unit reference square, then scales and flips it into the icon's bounds for a
 * FormXObjectWriter. The constructor fixes width and height and setColor stores the fill colour.
 * draw rebuilds the path on each call and reads both.
 */
package com.solvalio.pdf.icons;

import com.solvalio.pdf.io.FormXObjectWriter;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class ThumbsUpIcon implements Icon2 {
    private static final int REFERENCE_WIDTH = 10240;
	private static final int REFERENCE_HEIGHT = 10240;
	private static final float LINE_WIDTH = 0.75f;

	private double width;
	private double height;
	private Color color;

	public ThumbsUpIcon(double width, double height) {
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
		// path is drawn in a 10240 x 10240 unit reference square
		GeneralPath bcPath = new GeneralPath();

		// The block spans x 320 to 2240 and y 2880 to 7360; its left side is square and its right
		// corners are rounded to a 640 radius.
		bcPath.moveTo(1600f, 2880f);
		bcPath.lineTo(320f, 2880f);
		bcPath.lineTo(320f, 7360f);
		bcPath.lineTo(1600f, 7360f);
		bcPath.curveTo(1953f, 7360f, 2240f, 7072f, 2240f, 6720f);
		bcPath.lineTo(2240f, 3520f);
		bcPath.curveTo(2240f, 3167f, 1953f, 2880f, 1600f, 2880f);
		bcPath.closePath();

		// This outline starts at x 2505, leaving at least 265 units clear of the block, and
		// reaches x 9920, the furthest right of any point in the figure.
		bcPath.moveTo(7453f, 4800f);
		bcPath.lineTo(6970f, 6730f);
		bcPath.lineTo(6968f, 6737f);
		bcPath.curveTo(6818f, 7291f, 6334f, 7668f, 5760f, 7680f);
		bcPath.lineTo(5754f, 7680f);
		bcPath.lineTo(4782f, 7680f);
		bcPath.curveTo(4576f, 7680f, 4394f, 7637f, 4210f, 7545f);
		bcPath.lineTo(3470f, 7175f);
		bcPath.curveTo(3286f, 7083f, 3104f, 7040f, 2898f, 7040f);
		bcPath.lineTo(2505f, 7040f);
		bcPath.curveTo(2541f, 6940f, 2560f, 6832f, 2560f, 6720f);
		bcPath.lineTo(2560f, 6400f);
		bcPath.lineTo(2898f, 6400f);
		bcPath.curveTo(3204f, 6400f, 3482f, 6466f, 3756f, 6603f);
		bcPath.lineTo(4496f, 6972f);
		bcPath.curveTo(4592f, 7021f, 4674f, 7040f, 4782f, 7040f);
		bcPath.lineTo(5747f, 7040f);
		bcPath.curveTo(6038f, 7034f, 6000f, 6849f, 6100f, 6569f);
		bcPath.lineTo(6832f, 4645f);
		bcPath.curveTo(6904f, 4356f, 7155f, 4160f, 7453f, 4160f);
		bcPath.lineTo(8800f, 4160f);
		bcPath.curveTo(9065f, 4160f, 9280f, 3945f, 9280f, 3680f);
		bcPath.curveTo(9280f, 3415f, 9065f, 3200f, 8800f, 3200f);
		bcPath.lineTo(6387f, 3189f);
		bcPath.curveTo(6386f, 2961f, 6336f, 2745f, 6249f, 2549f);
		bcPath.lineTo(8803f, 2560f);
		bcPath.curveTo(9420f, 2563f, 9920f, 3062f, 9920f, 3680f);
		bcPath.curveTo(9920f, 4298f, 9418f, 4800f, 8800f, 4800f);
		bcPath.lineTo(7453f, 4800f);
		bcPath.curveTo(7453f, 4800f, 7453f, 4800f, 7453f, 4800f);
		bcPath.closePath();

		// The third outline spans x 2505 to 6067 and y 1920 to 5440, so it stays inside the left
		// part of the figure.
		bcPath.moveTo(2560f, 3840f);
		bcPath.lineTo(2560f, 3520f);
		bcPath.curveTo(2560f, 3408f, 2541f, 3300f, 2505f, 3200f);
		bcPath.lineTo(2560f, 3200f);
		bcPath.curveTo(2617f, 3200f, 2650f, 3194f, 2694f, 3158f);
		bcPath.curveTo(2800f, 3070f, 2919f, 2887f, 3008f, 2776f);
		bcPath.lineTo(3201f, 2535f);
		bcPath.lineTo(3221f, 2535f);
		bcPath.curveTo(3551f, 2192f, 4021f, 1920f, 4467f, 1920f);
		bcPath.lineTo(4787f, 1920f);
		bcPath.curveTo(5489f, 1920f, 6061f, 2488f, 6067f, 3188f);
		bcPath.curveTo(6067f, 3192f, 6067f, 3196f, 6067f, 3200f);
		bcPath.lineTo(6067f, 4800f);
		bcPath.curveTo(6067f, 5152f, 5780f, 5440f, 5427f, 5440f);
		bcPath.curveTo(4721f, 5440f, 4147f, 4866f, 4147f, 4160f);
		bcPath.lineTo(4147f, 4020f);
		bcPath.lineTo(4147f, 3840f);
		bcPath.curveTo(4147f, 3664f, 4291f, 3520f, 4467f, 3520f);
		bcPath.lineTo(4467f, 3520f);
		bcPath.curveTo(4643f, 3520f, 4787f, 3664f, 4787f, 3840f);
		bcPath.lineTo(4787f, 4160f);
		bcPath.curveTo(4787f, 4512f, 5075f, 4800f, 5427f, 4800f);
		bcPath.lineTo(5427f, 3200f);
		bcPath.curveTo(5427f, 2847f, 5140f, 2560f, 4787f, 2560f);
		bcPath.lineTo(4467f, 2560f);
		bcPath.curveTo(4147f, 2560f, 3710f, 2877f, 3507f, 3200f);
		bcPath.lineTo(2960f, 3747f);
		bcPath.curveTo(2851f, 3805f, 2722f, 3840f, 2560f, 3840f);
		bcPath.closePath();

		// compute the transform and scale factor
		AffineTransform transform = new AffineTransform(1, 0, 0, -1, 0, height);
		// A reference point (x, y) ends up at (sb*x, height - sb*y): for a 32 by 32 icon sb is
		// 1/320, so the block's corner (320, 2880) lands at (1, 23).
		double sb = Math.min(width / REFERENCE_WIDTH, height / REFERENCE_HEIGHT);
		transform.scale(sb, sb);

		// flip and scale the path into the icon's bounds
		Shape t = transform.createTransformedShape(bcPath);

		// The line width is set on the writer and is not passed through the transform, so the 0.75
		// outline stays the same at any sb.
		xobj.setLineWidth(LINE_WIDTH);

		// fill the path
		xobj.setFillColor(color);

		// stroke the path
		xobj.setStrokeColor(Color.black);

		xobj.drawShape(t);
	}
}
