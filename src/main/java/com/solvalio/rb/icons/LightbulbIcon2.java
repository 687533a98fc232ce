/*
 * Paints a light bulb above a flat base bar and, when withPlus is set, a plus sign at its lower
 * left edged by bands in the background color, all in coordinates scaled to a tenth. withPlus is
 * set only by the boolean constructor, and it also changes cacheKey, so the two variants produce
 * different keys. The base and bulb use color when enabled and defaultColor when not; the enabled
 * plus instead depends on the theme.
 */
package com.solvalio.rb.icons;

import com.solvalio.pdf.io.StringUtil;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class LightbulbIcon2 extends BaseIcon{
	
	/**
	 * Stays false unless the boolean constructor sets it; the color constructor leaves it false.
	 */
	private boolean withPlus = false;

	public LightbulbIcon2(int size) {
		this.size = size;
	}
	
	public LightbulbIcon2(int size, boolean withPlus) {
		this.size = size;
		this.withPlus = withPlus;
	}

	/**
	 * Only color is overridden; the bulb still uses color.
	 */
	public LightbulbIcon2(int size, Color color) {
		this.size = size;
		this.color = color;
	}

	@Override
	public String cacheKey() {
		// Appending "Plus" gives the plus variant a key different from the plain icon's key built
		// from the same base key.
		return super.cacheKey() + (withPlus ? "Plus" : "");
	}
	@Override
	protected void paint(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2.getTransform());

		g2.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		// The base bar is 5760 wide and 640 tall, spanning x 1920 to 7680 and y 8320 to 8960.
		GeneralPath base = new GeneralPath();
		base.moveTo(1920, 8320);
		base.lineTo(7680, 8320);
		base.lineTo(7680, 8960);
		base.lineTo(1920, 8960);
		base.closePath();
		// Base and bulb share defaultColor when disabled, but take color and color
		// respectively when enabled.
		g2.setPaint(enabled ? color : defaultColor);
		g2.fill(base);

		// The outline runs from the left foot up around a round top centered on x 4800 with radius
		// 1600, then down to a flared collar spanning x 1920 to 7680 that ends at y 8000, 320
		// above the base.
		GeneralPath bulb = new GeneralPath();
		bulb.moveTo(2490, 6720);
		bulb.lineTo(3200, 6720);
		bulb.curveTo(3729, 6720, 4160, 6289, 4160, 5760);
		bulb.curveTo(4160, 5264, 3941, 4645, 3600, 4258);
		bulb.curveTo(3351, 3976, 3200, 3606, 3200, 3200);
		bulb.curveTo(3200, 2316, 3916, 1600, 4800, 1600);
		bulb.curveTo(5684, 1600, 6400, 2316, 6400, 3200);
		bulb.curveTo(6400, 3606, 6249, 3976, 6000, 4258);
		bulb.curveTo(5659, 4645, 5440, 5264, 5440, 5760);
		bulb.curveTo(5640, 6289, 5871, 6720, 6400, 6720);
		bulb.lineTo(7110, 6720);
		bulb.curveTo(7259, 6720, 7370, 6823, 7321, 6962);
		bulb.lineTo(7642, 7575);
		bulb.curveTo(7668, 7648, 7680, 7714, 7680, 7792);
		bulb.lineTo(7680, 8000);
		bulb.lineTo(1920, 8000);
		bulb.lineTo(1920, 7792);
		bulb.curveTo(1920, 7714, 1932, 7648, 1958, 7575);
		bulb.lineTo(2179, 6962);
		bulb.curveTo(2230, 6822, 2341, 6720, 2490, 6720);
		bulb.closePath();
		g2.setPaint(enabled ? color : defaultColor);
		g2.fill(bulb);

		if (withPlus) {
			// The plus is filled after the bulb and base, so it covers them where they overlap.
			// Its arms are 1280 thick, and it spans x 0 to 5120 and y 4480 to 9600, centered at
			// (2560, 7040).
			GeneralPath plus = new GeneralPath();
			plus.moveTo(0, 6400);
			plus.lineTo(1920, 6400);
			plus.lineTo(1920, 4480);
			plus.lineTo(3200, 4480);
			plus.lineTo(3200, 6400);
			plus.lineTo(5120, 6400);
			plus.lineTo(5120, 7680);
			plus.lineTo(3200, 7680);
			plus.lineTo(3200, 9600);
			plus.lineTo(1920, 9600);
			plus.lineTo(1920, 7680);
			plus.lineTo(0, 7680);
			plus.closePath();
			// In the light theme this is a fixed packed-RGB color, and in the dark theme the
			// accent returned by getDarkAccentColor.
			g2.setPaint(enabled ? (isDarkTheme() ? getDarkAccentColor() : new Color(7776151)) : defaultColor);
			g2.fill(plus);

			// This second path is five bands, each 640 thick, laid just outside the plus along its
			// upper and right-hand edges; for example, the strip at x 5120 to 5760, y 6400 to 7680
			// runs beside the right arm. Filling them keeps the bulb and base from touching the
			// plus along those edges.
			plus = new GeneralPath();

			plus.moveTo(0, 6400);
			plus.lineTo(1920, 6400);
			plus.lineTo(1920, 4480);
			plus.lineTo(1280, 4480);
			plus.lineTo(1280, 5760);
			plus.lineTo(0, 5760);
			plus.closePath();

			plus.moveTo(1920, 4480);
			plus.lineTo(3200, 4480);
			plus.lineTo(3200, 3840);
			plus.lineTo(1920, 3840);
			plus.closePath();

			plus.moveTo(3200, 4480);
			plus.lineTo(3200, 6400);
			plus.lineTo(5120, 6400);
			plus.lineTo(5120, 5760);
			plus.lineTo(3840, 5760);
			plus.lineTo(3840, 4480);
			plus.closePath();

			plus.moveTo(5120, 6400);
			plus.lineTo(5120, 7680);
			plus.lineTo(5760, 7680);
			plus.lineTo(5760, 6400);
			plus.closePath();

			plus.moveTo(5120, 7680);
			plus.lineTo(3200, 7680);
			plus.lineTo(3200, 9600);
			plus.lineTo(3840, 9600);
			plus.lineTo(3840, 8320);
			plus.lineTo(5120, 8320);
			plus.closePath();

			// outline the plus in white on a black background, otherwise in the background color
			g2.setPaint(StringUtil.colorsEqual(g2.getBackground(), Color.BLACK) ? Color.white : g2.getBackground());
			g2.fill(plus);
		}

		// Restores the transform saved at the start, so the scale does not carry over to later
		// painting.
		g2.setTransform(stack.pop());
	}

}
