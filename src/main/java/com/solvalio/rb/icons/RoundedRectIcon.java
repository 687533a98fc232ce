/*
 * Fills a single rounded square in color, or in disabledColor when not enabled, after scaling by
 * 0.1, and then restores the caller's transform.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class RoundedRectIcon extends BaseIcon {

	public RoundedRectIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {

		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();

		transformStack.push(g.getTransform());

		AffineTransform at = new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f);
		g.transform(at);

		GeneralPath gp0 = new GeneralPath();

		// Square from 1280 to 8960 with corner radius 640, which becomes 128 to 896 with radius 64
		// after scaling. Each corner is a cubic curve whose control point is 353 from the end,
		// about 0.55 of the radius.
		gp0.moveTo(1.92e3f, 1.28e3f);
		gp0.lineTo(8.32e3f, 1.28e3f);
		gp0.curveTo(8.673e3f, 1.28e3f, 8.96e3f, 1.567e3f, 8.96e3f, 1.92e3f);
		gp0.lineTo(8.96e3f, 8.32e3f);
		gp0.curveTo(8960.0f, 8673.0f, 8.673e3f, 8.96e3f, 8.32e3f, 8.96e3f);
		gp0.lineTo(1.92e3f, 8.96e3f);
		gp0.curveTo(1567.0f, 8.96e3f, 1.28e3f, 8673.0f, 1.28e3f, 8.32e3f);
		gp0.lineTo(1.28e3f, 1.92e3f);
		gp0.curveTo(1280.0f, 1567.0f, 1.567e3f, 1.28e3f, 1.92e3f, 1.28e3f);
		gp0.closePath();
		g.setPaint(enabled ? color : disabledColor);
		g.fill(gp0);

		g.setTransform(transformStack.pop());
	}

}
