/*
 * Paints a right-pointing arrow inside a ring, both in one colour fixed when the icon is built.
 * The constructor picks that colour from the theme and the tint passed in. paint then scales by
 * 0.1, fills the arrow and the ring with the same paint, and restores the caller's transform.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CircleArrowIcon extends BaseIcon {
	public static final Color lightBlue = new Color(166, 193, 220);
	/**
	 * This is the same object as BaseIcon's defaultColor, and the constructor compares tints with
	 * ==, so only that exact instance counts as the default. A new Color with the same RGB takes
	 * the other branch.
	 */
	public static final Color defaultTint = defaultColor;
	
	public CircleArrowIcon(int size, Color tint) {
		super();
		this.size = size;
		// In the dark theme a non-default tint is ignored and the inherited color is kept.
		// Only the default tint is swapped for the highlight colour.
		this.color = isDarkTheme() ? (tint == defaultTint ? highlightColor : color) : tint;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean selected) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2d.getTransform());

		// transform for units
		AffineTransform u = new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f);
		g2d.transform(u);

		GeneralPath p;

		/* inside bit */
		p = new GeneralPath();
		// The arrow's shaft spans y 4480 to 5760. The tip is the curve's outermost point, at about
		// (8132, 5120), so the arrow is centred on the ring's centre row.
		p.moveTo(5892, 2747);
		p.lineTo(8039, 4894);
		p.curveTo(8163, 5018, 8163, 5222, 8039, 5346);
		p.lineTo(5892, 7493);
		p.curveTo(5768, 7617, 5616, 7680, 5440, 7680);
		p.lineTo(4281, 7680);
		p.curveTo(4215, 7680, 4159, 7642, 4133, 7581);
		p.curveTo(4108, 7520, 4121, 7454, 4168, 7407);
		p.lineTo(5815, 5760);
		p.lineTo(2560, 5760);
		p.curveTo(2384, 5760, 2240, 5616, 2240, 5440);
		p.lineTo(2240, 4800);
		p.curveTo(2240, 4624, 2384, 4480, 2560, 4480);
		p.lineTo(5815, 4480);
		p.lineTo(4168, 2833);
		p.curveTo(4121, 2786, 4108, 2720, 4133, 2659);
		p.curveTo(4159, 2598, 4215, 2560, 4281, 2560);
		p.lineTo(5440, 2560);
		p.curveTo(5616, 2560, 5768, 2623, 5892, 2747);
		p.closePath();
		g2d.setPaint(color);
		g2d.fill(p);

		/* outside bit */
		p = new GeneralPath();
		// The outer circle has radius 4480 and the inner circle radius 3840, both around (5120,
		// 5120), and they are traced in opposite directions. The non-zero fill therefore leaves a
		// ring 640 units wide, or 64 after scaling.
		p.moveTo(5120, 9600);
		p.curveTo(2646, 9600, 640, 7594, 640, 5120);
		p.curveTo(640, 2646, 2646, 640, 5120, 640);
		p.curveTo(7594, 640, 9600, 2646, 9600, 5120);
		p.curveTo(9600, 7594, 7594, 9600, 5120, 9600);
		p.closePath();
		p.moveTo(1280, 5120);
		p.curveTo(1280, 7241, 2999, 8960, 5120, 8960);
		p.curveTo(7241, 8960, 8960, 7241, 8960, 5120);
		p.curveTo(8960, 2999, 7241, 1280, 5120, 1280);
		p.curveTo(2999, 1280, 1280, 2999, 1280, 5120);
		p.closePath();
		// Reuses the paint set for the arrow, so both parts share one colour.
		g2d.fill(p);

		g2d.setTransform(stack.pop());
	}
}
