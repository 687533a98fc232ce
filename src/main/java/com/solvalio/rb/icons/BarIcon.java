/*
 * Draws the shared T shape from tShape() in color, then a horizontal bar over it whose colour
 * follows the chain below, all on a canvas scaled to one tenth. The caller's transform is pushed
 * first and popped at the end, so the scale does not stay on the caller's Graphics2D.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class BarIcon extends BaseIcon {
	/**
	 * Tints only the bar; null leaves the bar to the monochrome or pink choice.
	 */
	private Color fillColor = null;

	public BarIcon(int size) {
		this.size = size;
	}

	public BarIcon(int size, Color fillColor) {
		this.size = size;
		this.fillColor = fillColor;
	}

	@Override
	protected void paint(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> list = new LinkedList<AffineTransform>();
		list.push(g2.getTransform());

		g2.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath base = tShape();

		g2.setPaint(enabled ? color : disabledColor);
		g2.fill(base);

		GeneralPath bar = new GeneralPath();
		bar.moveTo(1920.0, 4800.0);
		bar.lineTo(8320.0, 4800.0);
		bar.lineTo(8320.0, 6080.0);
		bar.lineTo(1920.0, 6080.0);
		bar.closePath();

		// Explicit fillColor wins, then the accent colour when active, then a fixed pink; disabled
		// always gives disabledColor.
		g2.setPaint(enabled ? fillColor != null ? fillColor : isMonochrome() ? color : new Color(0xe58396) : disabledColor);
		g2.fill(bar);

		g2.setTransform(list.pop());
	}

}
