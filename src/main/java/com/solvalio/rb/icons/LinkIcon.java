/*
 * Paints a chain-link icon as three filled paths (a top link, a connecting bar and a bottom link),
 * all in one paint and one rotated, tenth-scaled space, then restores the caller's transform from
 * a local stack.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class LinkIcon extends BaseIcon {

	/**
	 * Stores iSize in the inherited size field as given, with no check.
	 */
	public LinkIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean bNoChangeColor) {
		// Local stack of transforms: the caller's transform is pushed first and the tenth-scaled
		// one second, and both are popped in reverse order at the end.
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g2d.getTransform());

		g2d.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));
		transformStack.push(g2d.getTransform());
		// Rotates by −45 degrees about the origin and then shifts: the start point 6097, 1427 maps
		// to 0.7071 × (6097 + 1427) − 2161.6484 ≈ 3159 across and 0.7071 × (1427 − 6097) +
		// 5103.069 ≈ 1801 down, about 316, 180 after the 0.1 scale.
		g2d.transform(new AffineTransform(0.70710677f, -0.70710677f, 0.70710677f, 0.70710677f, -2161.6484f, 5103.069f));

		// Top Link
		GeneralPath p = new GeneralPath();
		p.moveTo(6097.0, 1427.0);
		p.lineTo(5192.0, 2332.0);
		p.curveTo(4730.0, 2795.0, 4611.0, 3474.0, 4835.0, 4048.0);
		p.lineTo(6776.0, 2106.0);
		p.curveTo(7025.0, 1858.0, 7433.0, 1858.0, 7681.0, 2106.0);
		p.lineTo(8134.0, 2559.0);
		p.curveTo(8382.0, 2807.0, 8382.0, 3215.0, 8134.0, 3464.0);
		p.lineTo(6192.0, 5405.0);
		p.curveTo(6766.0, 5629.0, 7445.0, 5510.0, 7908.0, 5048.0);
		p.lineTo(8813.0, 4143.0);
		p.curveTo(9436.0, 3519.0, 9436.0, 2503.0, 8813.0, 1880.0);
		p.lineTo(8360.0, 1427.0);
		p.curveTo(7737.0, 804.0, 6720.0, 804.0, 6097.0, 1427.0);
		p.closePath();

		// This icon ignores bNoChangeColor and always paints color. All three shapes use
		// this paint.
		g2d.setPaint(color);
		g2d.fill(p);

		// Middle Bar
		p = new GeneralPath();
		p.moveTo(3382.0, 5953.0);
		p.lineTo(5884.0, 3450.0);
		p.curveTo(6126.0, 3209.0, 6527.0, 3215.0, 6776.0, 3464.0);
		p.lineTo(6776.0, 3464.0);
		p.curveTo(7025.0, 3713.0, 7031.0, 4114.0, 6790.0, 4356.0);
		p.lineTo(4287.0, 6858.0);
		p.curveTo(4045.0, 7100.0, 3645.0, 7094.0, 3395.0, 6845.0);
		p.lineTo(3395.0, 6845.0);
		p.curveTo(3146.0, 6595.0, 3140.0, 6195.0, 3382.0, 5953.0);
		p.closePath();

		// No setPaint here. The bar reuses the color set above, so a paint change inserted
		// before this line would recolour only the bar and the bottom link.
		g2d.fill(p);

		// Bottom Link
		p = new GeneralPath();
		p.moveTo(2251.0, 5274.0);
		p.lineTo(1346.0, 6179.0);
		p.curveTo(722.0, 6802.0, 722.0, 7819.0, 1346.0, 8442.0);
		p.lineTo(1798.0, 8894.0);
		p.curveTo(2421.0, 9518.0, 3438.0, 9518.0, 4061.0, 8894.0);
		p.lineTo(4966.0, 7989.0);
		p.curveTo(5428.0, 7527.0, 5548.0, 6848.0, 5324.0, 6274.0);
		p.lineTo(3382.0, 8216.0);
		p.curveTo(3134.0, 8464.0, 2725.0, 8464.0, 2477.0, 8216.0);
		p.lineTo(2024.0, 7763.0);
		p.curveTo(1776.0, 7515.0, 1776.0, 7106.0, 2024.0, 6858.0);
		p.lineTo(3966.0, 4916.0);
		p.curveTo(3392.0, 4692.0, 2713.0, 4812.0, 2251.0, 5274.0);
		p.closePath();

		g2d.fill(p);

		// This pop yields the tenth-scaled transform, which the next pop at once replaces with the
		// caller's own, leaving g2d with the transform it came in with.
		g2d.setTransform(transformStack.pop());

		g2d.setTransform(transformStack.pop());
	}
}
