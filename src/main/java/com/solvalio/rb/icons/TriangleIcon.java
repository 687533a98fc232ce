/*
 * Paints a right triangle covering the upper-left half of the area, with corners (0,0), (0,1024)
 * and (1024,0) after the 0.1 scale, in highlightColor when enabled and color otherwise.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class TriangleIcon extends BaseIcon {

	public TriangleIcon(int iconSize) {
		super();
		size = iconSize;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();

		stack.push(g.getTransform());

		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

// Path 1
		GeneralPath gr = new GeneralPath();
		gr.moveTo(0.0, 0.0);
		gr.lineTo(0.0, 10240.0);
		gr.lineTo(10240.0, 0.0);
		gr.closePath();

		g.setPaint(enabled ? highlightColor : color);
		g.fill(gr);

		g.setTransform(stack.pop());
	}
}
