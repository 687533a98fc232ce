/*
 * Paints a frame with an arrow leaving it, plus the inherited tShape placed inside through a
 * second transform. Transforms are nested on a local stack, so each pop returns to the level
 * below.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ShareIcon extends BaseIcon {
	/**
	 * This initialiser runs after the base constructor, so it holds the highlightColor the base
	 * set; later changes to highlightColor do not carry over.
	 */
	private Color borderColor = highlightColor;

	public ShareIcon(int iconSize) {
		super();
		size = iconSize;
	}

	public ShareIcon(int iconSize, Color accentColor, Color borderColor) {
		super();
		size = iconSize;
		this.highlightColor = accentColor;
		this.borderColor = borderColor;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();

		stack.push(g.getTransform());

		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

// Path 1
		stack.push(g.getTransform());
		// Shrinks by 0.6875 and shifts by (-320, 1280) inside the 0.1 space, e.g. a point at
		// (1280, 0) lands at (560, 1280); the pop after the fill drops this again for path 2.
		g.transform(new AffineTransform(0.6875, 0.0, 0.0, 0.6875, -320.0, 1280.0));

		GeneralPath gr = tShape();

		g.setPaint(enabled ? highlightColor : color);
		g.fill(gr);

		g.setTransform(stack.pop());

// Path 2
		gr = new GeneralPath();
		gr.moveTo(0.0, 1280.0);
		gr.lineTo(6400.0, 1280.0);
		gr.lineTo(6400.0, 3200.0);
		gr.lineTo(7680.0, 3200.0);
		gr.lineTo(9600.0, 5440.0);
		gr.lineTo(9600.0, 3200.0);
		gr.lineTo(10240.0, 3200.0);
		gr.lineTo(10240.0, 6400.0);
		gr.lineTo(7040.0, 6400.0);
		gr.lineTo(7040.0, 5760.0);
		gr.lineTo(9280.0, 5760.0);
		gr.lineTo(7360.0, 3840.0);
		gr.lineTo(6400.0, 3840.0);
		gr.lineTo(6400.0, 8320.0);
		gr.lineTo(0.0, 8320.0);
		gr.closePath();
		// The inner rectangle is traced opposite to the outer edge, so the non-zero rule cuts it
		// out and leaves a 640-unit border.
		gr.moveTo(5760.003, 1920.0);
		gr.lineTo(640.0, 1920.0);
		gr.lineTo(640.0, 7680.0);
		gr.lineTo(5760.003, 7680.0);
		gr.closePath();


		g.setPaint(enabled ? borderColor : color);
		g.fill(gr);

		g.setTransform(stack.pop());
	}
}
