/*
 * Paints a funnel as one filled path whose top ellipse is left open, colored by highlightColor on
 * hover and disabledColor otherwise. The caller's transform is saved before a 0.1 scale and
 * restored after the fill.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * The one-argument constructor makes the accent match color, so hovering shows the base color.
 */
public class FilterIcon extends BaseIcon {
	/** The accent of the filter shown switched off: the gray of disabled icons. */
	public static final Color OFF_STATE = disabledColor;

	public FilterIcon(int iconSize) {
		super();
		this.size = iconSize;
		this.highlightColor = color;
	}

	/**
	 * In monochrome mode the inherited highlightColor is kept and c is ignored.
	 */
	public FilterIcon(int iconSize, Color c) {
		super();
		this.size = iconSize;
		this.highlightColor = isMonochrome() ? this.highlightColor : c;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean over) {
		LinkedList<AffineTransform> t = new LinkedList<AffineTransform>();
		t.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0, 0));

		// The outline runs down the right side, across the stem bottom, up the left and over the
		// top arc, which is clockwise. The ellipse added after it runs counterclockwise, so the
		// non-zero rule cuts it out and the rim shows as a band.
		GeneralPath p = new GeneralPath();
		p.moveTo(9600, 1920);
		p.lineTo(9600, 2482);
		p.curveTo(9600, 2747, 9506, 2974, 9319, 3161);
		p.lineTo(6361, 6119);
		p.curveTo(6174, 6306, 6080, 6533, 6080, 6798);
		p.lineTo(6080, 8640);
		// Rounds the stem's bottom end between x 4160 and 6080.
		p.curveTo(6080, 9280, 4160, 9920, 4160, 9280);
		p.lineTo(4160, 6798);
		p.curveTo(4160, 6533, 4066, 6306, 3879, 6119);
		p.lineTo(921, 3161);
		p.curveTo(734, 2974, 640, 2747, 640, 2482);
		p.lineTo(640, 1920);
		p.lineTo(640, 1920);
		p.curveTo(640, 1390, 2646, 960, 5120, 960);
		p.curveTo(7594, 960, 9600, 1390, 9600, 1920);
		p.lineTo(9600, 1920);
		p.closePath();
		p.moveTo(5120, 1280);
		p.curveTo(2999, 1280, 1280, 1567, 1280, 1920);
		p.curveTo(1280, 2273, 2999, 2560, 5120, 2560);
		p.curveTo(7241, 2560, 8960, 2273, 8960, 1920);
		p.curveTo(8960, 1567, 7241, 1280, 5120, 1280);
		p.closePath();

		g2d.setPaint(over ? highlightColor : disabledColor);
		g2d.fill(p);

		g2d.setTransform(t.pop());
	}

}
