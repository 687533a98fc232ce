package com.solvalio.annotation.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

/**
 * Line width icon: three horizontal bars, thin to thick from top to bottom, in the main colour
 * (or the disabled colour when not enabled). Drawn in the 10240-unit design square.
 */
public class LineWidthIcon extends BaseIcon {
	private static final double MARGIN_X = 1280.0;

	public LineWidthIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2d.getTransform());
		// A tenth: the 10240-unit design square becomes 1024 units.
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		g2d.setPaint(enabled ? color : disabledColor);
		// 10240 - 2 * 1280 = 7680, so the bars run from x 1280 to 8960.
		double width = 10240.0 - 2 * MARGIN_X;
		// Bars of 512, 1024 and 1792 units with equal gaps between them.
		g2d.fill(new Rectangle2D.Double(MARGIN_X, 2048.0, width, 512.0));
		// Each gap is 1408 units: 2560 to 3968, then 4992 to 6400.
		g2d.fill(new Rectangle2D.Double(MARGIN_X, 3968.0, width, 1024.0));
		g2d.fill(new Rectangle2D.Double(MARGIN_X, 6400.0, width, 1792.0));

		g2d.setTransform(stack.pop());
	}
}
