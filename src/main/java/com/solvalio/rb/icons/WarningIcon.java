/*
 * Paints a warning triangle, outlined or solid, with an exclamation mark on top and an optional X
 * in the lower-right corner, in a space scaled by 0.1. The static builders return a new path on
 * each call, which paint extends or fills. The filled and crossed flags shape both the drawing and
 * the cache key.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class WarningIcon extends BaseIcon {

	boolean filled = false;

	boolean crossed = false;
	boolean highlighted = false;

	public WarningIcon(int iconSize) {
		super();
		size = iconSize;
	}

	public WarningIcon(int iconSize, boolean filled, boolean crossed) {
		super();
		size = iconSize;
		this.filled = filled;
		this.crossed = crossed;
	}

	public WarningIcon(int iconSize, boolean filled, boolean crossed, boolean highlighted) {
		this(iconSize, filled, crossed);
		this.highlighted = highlighted;
	}

	@Override
	public String cacheKey() {
		// Appends "Fill" and "X" for the flags that are set, e.g. filled and crossed gives the
		// base key plus "FillX".
		return super.cacheKey() + (filled ? "Fill" : "") + (crossed ? "X" : "");
	}

	public boolean isCrossed() {
		return crossed;
	}


	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();

		stack.push(g.getTransform());

		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

// Path 1
		GeneralPath gr = triangle();

		// The inner triangle runs opposite to the outer one, so the non-zero rule cuts it out and
		// leaves an outline 640 thick at the base (8320 against 8960).
		if (!filled) {
			gr.moveTo(5120.0, 1600.0);
			gr.lineTo(1280.0, 8320.0);
			gr.lineTo(8960.0, 8320.0);
			gr.closePath();
		}

		g.setPaint(enabled ? isDarkTheme() ? highlightColor : new Color(0xEDC87E) : color);
		g.fill(gr);

		gr = exclamationMark();

		// highlighted forces a fixed dark colour even when the icon is disabled; otherwise the
		// mark uses highlightColor or color.
		g.setPaint(highlighted ? new Color(0x252525) : (enabled ? highlightColor : color));
		g.fill(gr);

		// The X fills the square from 5760 to 10240 (576 to 1024 after scaling) over the
		// triangle's lower-right corner; each bar is 460 wide along each axis.
		if (crossed) {
			gr = new GeneralPath();
			gr.moveTo(5760.0, 9780.0);
			gr.lineTo(9780.0, 5760.0);
			gr.lineTo(10240.0, 6220.0);
			gr.lineTo(6220.0, 10240.0);
			gr.closePath();
			g.setPaint(enabled ? isDarkTheme() ? getDarkAccentColor() : new Color(0xD86344) : color);
			g.fill(gr);

			gr = new GeneralPath();
			// Path 3
			gr.moveTo(5760.0, 6220.0);
			gr.lineTo(6220.0, 5760.0);
			gr.lineTo(10240.0, 9780.0);
			gr.lineTo(9780.0, 10240.0);
			gr.closePath();

			// There is no new paint here: the second bar reuses the colour set for the first.
			g.fill(gr);
		}

		g.setTransform(stack.pop());
	}

	/**
	 * Builds a rounded triangle with its apex near (5127, 960) and its base at y 8960; each call
	 * creates a new path, so callers may append to it.
	 */
	public static GeneralPath triangle() {
		GeneralPath gr = new GeneralPath();
		gr.moveTo(5680.0, 1282.0);
		gr.lineTo(9526.0, 7994.0);
		gr.curveTo(9643.0, 8199.0, 9643.0, 8433.0, 9526.0, 8638.0);
		gr.curveTo(9409.0, 8843.0, 9207.0, 8960.0, 8972.0, 8960.0);
		gr.lineTo(1281.0, 8960.0);
		gr.curveTo(1047.0, 8960.0, 845.0, 8843.0, 728.0, 8638.0);
		gr.curveTo(611.0, 8433.0, 611.0, 8199.0, 728.0, 7994.0);
		gr.lineTo(4574.0, 1282.0);
		gr.curveTo(4691.0, 1077.0, 4892.0, 960.0, 5127.0, 960.0);
		gr.curveTo(5362.0, 960.0, 5563.0, 1077.0, 5680.0, 1282.0);
		gr.closePath();

		return gr;
	}

	/**
	 * Builds the dot, a circle of radius 640 centred at (5120, 7360), and a stem that tapers from
	 * 1280 wide at y 3840 to 390 wide at y 6400.
	 */
	public static GeneralPath exclamationMark() {
		GeneralPath gr = new GeneralPath();
		gr.moveTo(5120.0, 6720.0);
		gr.curveTo(5473.0, 6720.0, 5760.0, 7007.0, 5760.0, 7360.0);
		gr.curveTo(5760.0, 7713.0, 5473.0, 8000.0, 5120.0, 8000.0);
		gr.curveTo(4767.0, 8000.0, 4480.0, 7713.0, 4480.0, 7360.0);
		gr.curveTo(4480.0, 7007.0, 4767.0, 6720.0, 5120.0, 6720.0);
		gr.closePath();
		gr.moveTo(4800.0, 3840.0);
		gr.lineTo(5440.0, 3840.0);
		gr.curveTo(5616.0, 3840.0, 5760.0, 3984.0, 5760.0, 4160.0);
		gr.lineTo(5760.0, 4962.0);
		gr.curveTo(5760.0, 5072.0, 5748.0, 5166.0, 5722.0, 5273.0);
		gr.lineTo(5470.0, 6279.0);
		gr.curveTo(5452.0, 6351.0, 5389.0, 6400.0, 5315.0, 6400.0);
		gr.lineTo(4925.0, 6400.0);
		gr.curveTo(4851.0, 6400.0, 4788.0, 6351.0, 4770.0, 6279.0);
		gr.lineTo(4518.0, 5273.0);
		gr.curveTo(4492.0, 5166.0, 4480.0, 5072.0, 4480.0, 4962.0);
		gr.lineTo(4480.0, 4160.0);
		gr.curveTo(4480.0, 3984.0, 4624.0, 3840.0, 4800.0, 3840.0);
		gr.closePath();

		return gr;
	}
}
