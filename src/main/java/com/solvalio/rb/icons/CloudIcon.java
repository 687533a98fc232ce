/*
 * Fills one cloud-shaped outline in color, or in disabledColor when not enabled. The caller's
 * transform is saved, scaled by 0.1 for drawing, and restored before returning.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CloudIcon extends BaseIcon {

	public CloudIcon(int size) {
		this.size = size;
	}

	/**
	 * The given color replaces the inherited default; the one-argument constructor leaves
	 * BaseIcon's color as is.
	 */
	public CloudIcon(int size, Color color) {
		this.size = size;
		this.color = color;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {

		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();

		transformStack.push(g.getTransform());

		AffineTransform at = new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f);
		g.transform(at);

		// Both clouds go into one path and are filled together. The inner cloud runs the opposite
		// way round from the outer one, so under GeneralPath's default non-zero winding rule the
		// inner area stays empty and only a ring is painted.
		GeneralPath gp0 = new GeneralPath();

		gp0.moveTo(7523.6724f, 5547.578f);
		gp0.curveTo(7.5700781e3f, 5417.8125f, 7.5950005e3f, 5277.7344f, 7.5950005e3f, 5132.5f);
		gp0.curveTo(7.5950005e3f, 4.449297e3f, 7.0407036e3f, 3.895e3f, 6.3575e3f, 3.895e3f);
		gp0.curveTo(6170.1562, 3895.0, 5992.2656, 3937.1091, 5833.2812, 4011.0156);
		gp0.curveTo(5608.125, 3459.2969, 5065.8594, 3070.0, 4432.5, 3070.0);
		gp0.curveTo(3597.1875f, 3070.0f, 2.92e3f, 3747.1875f, 2.92e3f, 4582.5f);
		gp0.curveTo(2920.0, 4726.875, 2939.7654, 4866.0938, 2977.578, 4997.578);
		gp0.curveTo(2331.3276f, 5038.828f, 1.8199998e3f, 5575.9375f, 1.8199998e3f, 6232.5f);
		gp0.curveTo(1819.9998, 6915.703, 2374.2969, 7280.0, 3057.4998, 7280.0);
		gp0.lineTo(7457.5f, 7280.0f);
		gp0.curveTo(7.989453e3f, 7280.0f, 8420.0f, 7039.453f, 8420.0f, 6507.5f);
		gp0.curveTo(8420.0, 5997.8906, 8024.6875, 5581.0938, 7523.672, 5547.578);
		gp0.closePath();

		// Outer cloud spanning 640 to 9600 horizontally; after the 0.1 scale that is 64 to 960.
		gp0.moveTo(1.92e3f, 4319.0f);
		gp0.curveTo(1.92e3f, 2994.0f, 2.995e3f, 1920.0f, 4.32e3f, 1920.0f);
		gp0.curveTo(5.097e3f, 1.92e3f, 5.812e3f, 2.295e3f, 6.257e3f, 2902.0f);
		gp0.curveTo(6.357e3f, 2.887e3f, 6.458e3f, 2880.0f, 6.56e3f, 2.88e3f);
		gp0.curveTo(7709.0f, 2880.0f, 8.64e3f, 3811.0f, 8.64e3f, 4960.0f);
		gp0.lineTo(8.64e3f, 4992.0f);
		gp0.curveTo(9212.0f, 5284.0f, 9.600e3f, 5880.0f, 9.600e3f, 6560.0f);
		gp0.curveTo(9.600e3f, 7.532e3f, 8.812e3f, 8.32e3f, 7.84e3f, 8.32e3f);
		gp0.lineTo(2.72e3f, 8.32e3f);
		gp0.curveTo(1571.0f, 8.32e3f, 640.0f, 7389.0f, 640.0f, 6240.0f);
		gp0.curveTo(640.0f, 5379.0f, 1.165e3f, 4.634e3f, 1.92e3f, 4319.0f);
		gp0.closePath();

		g.setPaint(enabled ? color : disabledColor);
		g.fill(gp0);

		// g.transform composed the scale onto the caller's transform, so it must be undone here
		// before returning.
		g.setTransform(transformStack.pop());
	}

}
