/*
 * Paints an information symbol, a round dot above a stem with a foot, inside a circular ring, in
 * design units scaled by 0.1. When enabled, the dot and stem use the inherited color. The ring
 * uses that same color only when one was passed to the constructor, and a fixed dark gray
 * otherwise. Both parts switch to disabledColor when disabled.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * InfoIcon class displays the icon with information symbol.
 */
public class InfoIcon extends BaseIcon {
	/**
	 * Set only by the two-argument constructor; decides whether the ring follows color or uses the
	 * fixed gray.
	 */
	boolean customColor = false;

	public InfoIcon(int size) {
		this.size = size;
	}


	public InfoIcon(int size, Color col) {
		this.size = size;
		this.color = col;
		customColor = true;
	}
	
	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> savedAtStack = new LinkedList<AffineTransform>();
		savedAtStack.push(g.getTransform());
		g.transform(AffineTransform.getScaleInstance(0.1F, 0.1F));

		// Two subpaths: a circle of radius 480 centred at (5120, 2880), and the stem from y 4480
		// to 8320 with a foot 2560 units wide (x 3840 to 6400).
		GeneralPath dot = new GeneralPath();
		dot.moveTo(5120.0F, 1920.0F);
		dot.curveTo(5650.0F, 1920.0F, 6080.0F, 2350.0F, 6080.0F, 2880.0F);
		dot.curveTo(6080.0F, 3410.0F, 5650.0F, 3840.0F, 5120.0F, 3840.0F);
		dot.curveTo(4590.0F, 3840.0F, 4160.0F, 3410.0F, 4160.0F, 2880.0F);
		dot.curveTo(4160.0F, 2350.0F, 4590.0F, 1920.0F, 5120.0F, 1920.0F);
		dot.closePath();
		dot.moveTo(4480.0F, 5440.0F);
		dot.curveTo(4480.0F, 5264.0F, 4336.0F, 5120.0F, 4160.0F, 5120.0F);
		dot.lineTo(4160.0F, 4480.0F);
		dot.lineTo(5440.0F, 4480.0F);
		dot.curveTo(5616.0F, 4480.0F, 5760.0F, 4624.0F, 5760.0F, 4800.0F);
		dot.lineTo(5760.0F, 7360.0F);
		dot.curveTo(5760.0F, 7536.0F, 5904.0F, 7680.0F, 6080.0F, 7680.0F);
		dot.lineTo(6400.0F, 7680.0F);
		dot.lineTo(6400.0F, 8320.0F);
		dot.lineTo(5760.0F, 8320.0F);
		dot.lineTo(4480.0F, 8320.0F);
		dot.lineTo(3840.0F, 8320.0F);
		dot.lineTo(3840.0F, 7680.0F);
		dot.lineTo(4160.0F, 7680.0F);
		dot.curveTo(4336.0F, 7680.0F, 4480.0F, 7536.0F, 4480.0F, 7360.0F);
		dot.lineTo(4480.0F, 5440.0F);
		dot.closePath();

		// Dot.
		g.setPaint(enabled ? color : disabledColor);
		g.fill(dot);

		// A ring of two circles around (5120, 5120). The outer circle, radius 4480, runs clockwise
		// on screen and the inner, radius 3840, runs counter-clockwise, so the non-zero rule fills
		// only the 640-unit band. The dot and stem lie inside the inner circle (their farthest
		// point is about 3446 units from the centre), so paint order does not matter.
		GeneralPath circle = new GeneralPath();
		circle.moveTo(5120.0F, 640.0F);
		circle.curveTo(7594.0F, 640.0F, 9600.0F, 2646.0F, 9600.0F, 5120.0F);
		circle.curveTo(9600.0F, 7594.0F, 7594.0F, 9600.0F, 5120.0F, 9600.0F);
		circle.curveTo(2646.0F, 9600.0F, 640.0F, 7594.0F, 640.0F, 5120.0F);
		circle.curveTo(640.0F, 2646.0F, 2646.0F, 640.0F, 5120.0F, 640.0F);
		circle.closePath();
		circle.moveTo(5120.0F, 1280.0F);
		circle.curveTo(2999.0F, 1280.0F, 1280.0F, 2999.0F, 1280.0F, 5120.0F);
		circle.curveTo(1280.0F, 7241.0F, 2999.0F, 8960.0F, 5120.0F, 8960.0F);
		circle.curveTo(7241.0F, 8960.0F, 8960.0F, 7241.0F, 8960.0F, 5120.0F);
		circle.curveTo(8960.0F, 2999.0F, 7241.0F, 1280.0F, 5120.0F, 1280.0F);
		circle.closePath();

		// Circle.
		if (customColor) {
			g.setPaint(enabled ? color : disabledColor);
		}
		else {
			g.setPaint(enabled ? new Color (0x252525) : disabledColor);
		}
		g.fill(circle);

		g.setTransform(savedAtStack.pop());
	}

}
