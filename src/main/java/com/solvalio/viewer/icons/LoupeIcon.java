/*
 * Draws a lens ring and a thick, round-capped diagonal handle.
 */
package com.solvalio.viewer.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;

import com.solvalio.rb.icons.BaseIcon;

/**
 * A magnifying glass, for the loupe tool button.
 */
public class LoupeIcon extends BaseIcon {

	public LoupeIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		AffineTransform saved = g.getTransform();
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		g.setPaint(enabled ? color : disabledColor);

		// the lens
		g.setStroke(new BasicStroke(800f));
		g.draw(new Ellipse2D.Double(1280, 1280, 5120, 5120));

		// the handle
		g.setStroke(new BasicStroke(1280f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		// The lens centre is 3840,3840 and the handle starts about 3168 units from it. Its round
		// cap reaches back to 2528, inside the ring's outer edge at 2960, so the handle and ring
		// join.
		g.draw(new Line2D.Double(6080, 6080, 8640, 8640));

		g.setTransform(saved);
	}
}
