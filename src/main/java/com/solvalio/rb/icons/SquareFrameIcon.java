/*
 * Paints a square frame as a single filled path in a space scaled by 0.1, using highlightColor
 * when enabled and color otherwise.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SquareFrameIcon extends BaseIcon {

	public SquareFrameIcon(int iconSize) {
		super();
		size = iconSize;
	}

	public SquareFrameIcon(int iconSize, Color c) {
		super();
		size = iconSize;
		highlightColor = c;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();

		stack.push(g.getTransform());

		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

// Path 1
		GeneralPath gr = new GeneralPath();
		gr.moveTo(640.0, 640.0);
		gr.lineTo(9600.0, 640.0);
		gr.lineTo(9600.0, 9600.0);
		gr.lineTo(640.0, 9600.0);
		gr.closePath();
		// The inner square runs opposite to the outer one, so the non-zero rule cuts it out; the
		// border is 1280 wide, which is 128 after scaling.
		gr.moveTo(1920.0, 1920.0);
		gr.lineTo(1920.0, 8320.0);
		gr.lineTo(8320.0, 8320.0);
		gr.lineTo(8320.0, 1920.0);
		gr.closePath();

		g.setPaint(enabled ? highlightColor : color);
		g.fill(gr);

		g.setTransform(stack.pop());
	}
}
