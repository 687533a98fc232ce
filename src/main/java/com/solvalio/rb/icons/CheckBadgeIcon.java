/*
 * Paints a check mark, then shifts left and draws the same T shape and bar as BarIcon, all at
 * one-tenth scale, with the caller's transform restored at the end. A non-null fillColor tints
 * both the check and the bar.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CheckBadgeIcon extends BaseIcon {
	private Color fillColor = null;

	public CheckBadgeIcon(int size) {
		this.size = size;
	}

	public CheckBadgeIcon(int size, Color fillColor) {
		this.size = size;
		this.fillColor = fillColor;
	}

	@Override
	protected void paint(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> list = new LinkedList<AffineTransform>();
		list.push(g2.getTransform());

		g2.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath check = new GeneralPath();
		check.moveTo(6209.18, 10046.0);
		check.lineTo(5779.16, 9679.88);
		check.lineTo(7893.33, 7589.37);
		check.lineTo(10024.0, 9679.88);
		check.lineTo(9559.36, 10046.0);
		check.lineTo(7893.33, 8446.74);
		check.closePath();

		// Colour order: an explicit fillColor wins, then highlightColor when active, then a fixed
		// green; disabled always gives disabledColor.
		g2.setPaint(enabled ? fillColor != null ? fillColor : isMonochrome() ? highlightColor : new Color(0x9DC35B) : disabledColor);
		g2.fill(check);

		// Applied after the check is filled, so only the T and bar move; because the shift comes
		// after the 0.1 scale, 640 here is 64 in the caller's space.
		g2.transform(new AffineTransform(1, 0, 0, 1, -640, 0));

		GeneralPath base = tShape();

		g2.setPaint(enabled ? color : disabledColor);
		g2.fill(base);

		GeneralPath bar = new GeneralPath();
		bar.moveTo(1920.0, 4800.0);
		bar.lineTo(8320.0, 4800.0);
		bar.lineTo(8320.0, 6080.0);
		bar.lineTo(1920.0, 6080.0);
		bar.closePath();

		// When active the bar takes color, whereas the check above took highlightColor.
		g2.setPaint(enabled ? fillColor != null ? fillColor : isMonochrome() ? color : new Color(0xe58396) : disabledColor);
		g2.fill(bar);

		g2.setTransform(list.pop());
	}

}
