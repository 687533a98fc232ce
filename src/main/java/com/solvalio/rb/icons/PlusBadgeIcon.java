/*
 * Paints a fixed glyph of a base shape, a vertical stem and a colored flag. When plus is set, it
 * adds a plus sign at the lower right with a background-colored border. paint scales the context
 * by 0.1 and fills base and stem in highlightColor, the flag in color, then the plus and its
 * border, before restoring the caller's transform. The border is filled last and overwrites parts
 * of the flag and base near the plus. cacheKey appends "Plus", so icons with and without the sign
 * get different keys.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PlusBadgeIcon extends BaseIcon {
	/**
	 * Fixed at construction and read by both cacheKey and paint, so the key and the drawing agree.
	 */
	private boolean plus = false;

	public PlusBadgeIcon(int size, boolean plus) {
		this.size = size;
		this.plus = plus;
	}

	@Override
	public String cacheKey() {
		return super.cacheKey() + (plus ? "Plus" : "");
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g.getTransform());
		AffineTransform scaleTransform = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);
		g.transform(scaleTransform);

		// Base ellipse spanning 2560-6400 by 7680-9600, traced around the stem's lower end; the
		// stem filled next covers the rest in the same paint.
		GeneralPath generalPath = new GeneralPath();
		generalPath.moveTo(4480, 7680);
		generalPath.curveTo(5540, 7680, 6400, 8110, 6400, 8640);
		generalPath.curveTo(6400, 9170, 5540, 9600, 4480, 9600);
		generalPath.curveTo(3420, 9600, 2560, 9170, 2560, 8640);
		generalPath.curveTo(2560, 8353, 2811, 8096, 3210, 7920);
		generalPath.lineTo(3210, 8954);
		generalPath.curveTo(3498, 9116, 3823, 9213, 4150, 9251);
		generalPath.lineTo(4160, 9262);
		generalPath.curveTo(4264, 9274, 4371, 9280, 4480, 9280);
		generalPath.curveTo(4960, 9280, 5403, 9161, 5760, 8960);
		generalPath.curveTo(5403, 8759, 4960, 8640, 4480, 8640);
		generalPath.curveTo(4371, 8640, 4264, 8646, 4160, 8658);
		generalPath.lineTo(4150, 8655);
		generalPath.lineTo(4150, 7694);
		generalPath.curveTo(4257, 7685, 4367, 7680, 4480, 7680);
		generalPath.closePath();
		// The base shape and the vertical stem share highlightColor; the stem below is filled without
		// resetting the paint.
		g.setPaint(enabled ? highlightColor : disabledColor);
		g.fill(generalPath);
		
		// Stem 960 wide (3200-4160), running from y=960 down to 9262, with a rounded top.
		GeneralPath generalPath2 = new GeneralPath();
		generalPath2.moveTo(4160, 960);
		generalPath2.lineTo(4160, 9262);
		generalPath2.curveTo(3803, 9222, 3476, 9115, 3200, 8960);
		generalPath2.lineTo(3200, 960);
		generalPath2.curveTo(3200, 543, 4160, 545, 4160, 960);
		generalPath2.closePath();
		g.fill(generalPath2);
		
		// Flag spans x 4480-8320 and reaches about y=4571 at its lower right.
		GeneralPath generalPath3 = new GeneralPath();
		generalPath3.moveTo(4480, 1280);
		generalPath3.curveTo(5626, 707, 6836, 1673, 7928, 1422);
		generalPath3.curveTo(8027, 1400, 8120, 1421, 8199, 1484);
		generalPath3.curveTo(8278, 1546, 8320, 1633, 8320, 1734);
		generalPath3.lineTo(8320, 4269);
		generalPath3.curveTo(8320, 4407, 8236, 4525, 8105, 4571);
		generalPath3.curveTo(6930, 4981, 5687, 3876, 4480, 4480);
		generalPath3.lineTo(4480, 1280);
		generalPath3.closePath();

		// Only the flag-shaped region uses color; the rest of the glyph stays in highlightColor.
		g.setPaint(enabled ? color : disabledColor);
		g.fill(generalPath3);
		if (plus) {
			// Arms are 1280 wide (7040-8320 and 6400-7680) and meet at (7680, 7040); the right arm
			// reaches x=10240, further right than any other shape.
			GeneralPath generalPath4 = new GeneralPath();
			generalPath4.moveTo(5120, 6400);
			generalPath4.lineTo(7040, 6400);
			generalPath4.lineTo(7040, 4480);
			generalPath4.lineTo(8320, 4480);
			generalPath4.lineTo(8320, 6400);
			generalPath4.lineTo(10240, 6400);
			generalPath4.lineTo(10240, 7680);
			generalPath4.lineTo(8320, 7680);
			generalPath4.lineTo(8320, 9600);
			generalPath4.lineTo(7040, 9600);
			generalPath4.lineTo(7040, 7680);
			generalPath4.lineTo(5120, 7680);
			generalPath4.closePath();
			// Only a monochrome icon tints the plus with color; otherwise it uses 7776151, which
			// is 0x76A797, the same value HelpIcon.cacheKey compares highlightColor against.
			g.setPaint(enabled ? isMonochrome() ? color : new Color(7776151) : disabledColor);
			g.fill(generalPath4);
			
			// outline around the plus sign, painted in the background color
			GeneralPath generalPath5 = new GeneralPath();
			// Bands 640 wide touch the plus on every side except below the right arm and right of
			// the bottom arm. The top band (7040-8320 by 3840-4480) overlaps the bottom of the
			// flag, and the lower-left band overlaps the base at 5120-6400 by 7680-8320, so those
			// areas are overwritten.
			generalPath5.moveTo(5120, 6400);
			generalPath5.lineTo(7040, 6400);
			generalPath5.lineTo(7040, 4480);
			generalPath5.lineTo(6400, 4480);
			generalPath5.lineTo(6400, 5760);
			generalPath5.lineTo(5120, 5760);
			generalPath5.closePath();
			generalPath5.moveTo(7040, 4480);
			generalPath5.lineTo(8320, 4480);
			generalPath5.lineTo(8320, 3840);
			generalPath5.lineTo(7040, 3840);
			generalPath5.closePath();
			generalPath5.moveTo(8320, 4480);
			generalPath5.lineTo(8320, 6400);
			generalPath5.lineTo(10240, 6400);
			generalPath5.lineTo(10240, 5760);
			generalPath5.lineTo(8960, 5760);
			generalPath5.lineTo(8960, 4480);
			generalPath5.closePath();
			generalPath5.moveTo(5120, 6400);
			generalPath5.lineTo(4480, 6400);
			generalPath5.lineTo(4480, 7680);
			generalPath5.lineTo(5120, 7680);
			generalPath5.closePath();
			generalPath5.moveTo(5120, 7680);
			generalPath5.lineTo(7040, 7680);
			generalPath5.lineTo(7040, 9600);
			generalPath5.lineTo(6400, 9600);
			generalPath5.lineTo(6400, 8320);
			generalPath5.lineTo(5120, 8320);
			generalPath5.closePath();
			// Uses the context's background color, the one clearRect fills with, rather than any
			// of this icon's colors.
			g.setPaint(g.getBackground());
			g.fill(generalPath5);
		}
		g.setTransform(transformStack.pop());
	}
}
