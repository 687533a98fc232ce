/*
 * Paints a dumbbell, a thin bar with a round weight at each end, at one-tenth scale, restoring the
 * caller's transform afterward.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DumbbellIcon extends BaseIcon {

	public DumbbellIcon(int size) {
		this.size = size;
	}

	/**
	 * Replaces only the inherited color, which tints the weights; the bar keeps highlightColor.
	 */
	public DumbbellIcon(int size, Color iconColor) {
		this.size = size;
		this.color = iconColor;
	}

	@Override
	protected void paint(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> list = new LinkedList<AffineTransform>();
		list.push(g2.getTransform());

		g2.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath bar = new GeneralPath();
		bar.moveTo(3200.0, 5120.0);
		bar.lineTo(7040.0, 5120.0);
		bar.lineTo(7040.0, 5760.0);
		bar.lineTo(3200.0, 5760.0);
		bar.closePath();

		// The bar uses highlightColor while the two weights use color, so the weights can be tinted
		// separately from the bar.
		g2.setPaint(enabled ? highlightColor : disabledColor);
		g2.fill(bar);

		g2.setPaint(enabled ? color : disabledColor);

		// Each weight is a 1920-unit circle centred on the bar's mid-height; the left spans x
		// 640–2560 and the right 7680–9600, leaving a 640-unit gap to each end of the bar.
		g2.fill(new Ellipse2D.Double(640.0, 4480.0, 1920.0, 1920.0));
		g2.fill(new Ellipse2D.Double(7680.0, 4480.0, 1920.0, 1920.0));

		g2.setTransform(list.pop());
	}

}
