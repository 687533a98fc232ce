/*
 * Paints a plain ring of one color: an outer circle of radius 4480 and an inner circle of radius
 * about 3200, both centred on (5120, 5120) in a 10240-unit space scaled to a tenth. The inner
 * circle runs the opposite way, so the non-zero winding rule leaves the middle empty. The saved
 * transform is restored after the fill.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class RingIcon2 extends BaseIcon {

	public RingIcon2(int size) {
		this.size = size;
	}

	/**
	 * The one-argument constructor leaves color at whatever BaseIcon holds; this one sets it, and
	 * paint uses it whenever bln is true, otherwise disabledColor.
	 */
	public RingIcon2(int size, Color color) {
		this.size = size;
		this.color = color;
	}

	@Override
	protected void paint(Graphics2D grphcs, boolean bln) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		// save the current graphics transform for local dimensions
		stack.push(grphcs.getTransform());
		// now 1024x1024 instead of 10240x10240
		grphcs.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0f, 0f));

		GeneralPath gp = new GeneralPath();

		// outer circle
		gp.moveTo(5120, 640);
		// Each curveTo approximates one eighth of the circle, going counterclockwise on screen
		// from the top point (5120, 640).
		gp.curveTo(3932.076, 640, 2792.1514, 1112.1729, 1952.1621, 1952.1621);
		gp.curveTo(1112.1729, 2792.1514, 640, 3932.076, 640, 5120);
		gp.curveTo(640, 6307.9243, 1112.1729, 7447.8486, 1952.1621, 8287.838);
		gp.curveTo(2792.1514, 9127.827, 3932.076, 9600, 5120, 9600);
		gp.curveTo(6307.9243, 9600, 7447.8486, 9127.827, 8287.838, 8287.838);
		gp.curveTo(9127.827, 7447.8486, 9600, 6307.9243, 9600, 5120);
		gp.curveTo(9600, 3932.076, 9127.827, 2792.1514, 8287.838, 1952.1621);
		gp.curveTo(7447.8486, 1112.1729, 6307.9243, 640, 5120, 640);
		gp.closePath();

		// inner circle
		gp.moveTo(5120, 1919.543);
		// Eight clockwise arcs starting at the top point (5120, 1919.543); the reversed direction
		// is what cuts out the hole.
		gp.curveTo(5969.0596, 1919.543, 6782.6885, 2256.5596, 7383.0645, 2856.9355);
		gp.curveTo(7983.4404, 3457.3115, 8320.457, 4270.9404, 8320.457, 5120);
		gp.curveTo(8320.457, 5969.0596, 7983.4404, 6782.6885, 7383.0645, 7383.0645);
		gp.curveTo(6782.6885, 7983.4404, 5969.0596, 8320.457, 5120, 8320.457);
		gp.curveTo(4270.9404, 8320.457, 3457.3115, 7983.4404, 2856.9355, 7383.0645);
		gp.curveTo(2256.5596, 6782.6885, 1919.543, 5969.0596, 1919.543, 5120);
		gp.curveTo(1919.543, 4270.9404, 2256.5596, 3457.3115, 2856.9355, 2856.9355);
		gp.curveTo(3457.3115, 2256.5596, 4270.9404, 1919.543, 5120, 1919.543);
		gp.closePath();
			
		// end define shape
		grphcs.setPaint(bln ? color : disabledColor);
		// use fill() instead of draw()
		grphcs.fill(gp);
		 
		// Popping restores the transform pushed at the start, which undoes the 0.1 scale for the
		// caller.
		grphcs.setTransform(stack.pop());

	}

}
