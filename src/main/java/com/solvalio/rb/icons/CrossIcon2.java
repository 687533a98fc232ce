/*
 * Paints a cross as two filled diagonal bars in one colour, black unless another colour is passed
 * in. The cache key includes the colour, so icons that differ only in colour get different keys.
 * Paint scales by 0.1, fills both bars and restores the caller's transform.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * Represents a cross icon
 */
public class CrossIcon2 extends BaseIcon {
	public CrossIcon2(int inSize) {
		size = inSize;
		color = Color.BLACK;
	}

	public CrossIcon2(int inSize, Color inColor) {
		size = inSize;
		color = inColor;
	}

	@Override
	public String cacheKey() {
		// The comparison is by reference, so only the Color.BLACK constant drops the suffix. Any
		// other colour appends its packed RGB int, for example -65536 for opaque red.
		return super.cacheKey() + (color == Color.BLACK ? "" : color.getRGB());
	}

	@Override
	protected void paint(Graphics2D g2d, boolean inEnabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2d.getTransform());
		// After this scale, the corner at (2880, 6900) lands at (288, 690).
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		// line 1
		GeneralPath path = new GeneralPath();
		// This bar runs from lower left to upper right, and its ends are 460 units wide before
		// scaling.
		path.moveTo(2880, 6900);
		path.lineTo(6900, 2880);
		path.lineTo(7360, 3340);
		path.lineTo(3340, 7360);
		path.closePath();

		// The paint set here also fills the second bar, which sets no paint of its own.
		g2d.setPaint(inEnabled ? color : disabledColor);
		g2d.fill(path);

		// line 2
		path = new GeneralPath();
		path.moveTo(2880, 3340);
		path.lineTo(3340, 2880);
		path.lineTo(7360, 6900);
		path.lineTo(6900, 7360);
		path.closePath();
		g2d.fill(path);

		g2d.setTransform(stack.pop());
	}
}
