/*
 * Paints an icon from three filled paths (a frame with no bottom edge, a triangle outline and a
 * ring) in a space scaled by 0.1, so a coordinate of 9600 lands at 960. The enabled flag and the
 * theme choose each path's colour. Extended instances also draw inherited quadrant and badge
 * overlays and use their own cache key. The caller's transform is saved on a local stack and
 * restored at the end.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.util.LicenseValidator;

public class AddShapeContentIcon extends BaseIcon {
	boolean extended = false;

	public AddShapeContentIcon(int iconSize) {
		super();
		size = iconSize;
	}

	public AddShapeContentIcon(int iconSize, boolean extended) {
		super();
		size = iconSize;
		this.extended = extended;
	}

	/**
	 * Returns a String with the icons name.
	 */
	@Override
	public String cacheKey() {
		// Extended icons get a fixed prefix plus the height, e.g. height 24 gives
		// "AddShapeContentSVG24"; plain ones keep the base key.
		return extended ? "AddShapeContentSVG" + getIconHeight() : super.cacheKey();
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();

		stack.push(g.getTransform());

		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

// Path 1
		GeneralPath gr = new GeneralPath();

		gr.moveTo(2240.0, 1280.0);
		gr.lineTo(6080.0, 1280.0);
		gr.curveTo(6256.0, 1280.0, 6400.0, 1424.0, 6400.0, 1600.0);
		gr.lineTo(6400.0, 2708.0);
		gr.curveTo(6353.0, 2751.0, 6312.0, 2801.0, 6278.0, 2858.0);
		gr.lineTo(5760.0, 3720.0);
		gr.lineTo(5760.0, 1920.0);
		gr.lineTo(2560.0, 1920.0);
		gr.lineTo(2560.0, 4231.0);
		gr.curveTo(2336.0, 4282.0, 2121.0, 4360.0, 1920.0, 4460.0);
		gr.lineTo(1920.0, 1600.0);
		gr.curveTo(1920.0, 1424.0, 2064.0, 1280.0, 2240.0, 1280.0);
		gr.closePath();

		g.setPaint(enabled ? highlightColor : color);
		g.fill(gr);

// Path 2
		gr = new GeneralPath();
		gr.moveTo(7102.0, 3025.0);
		gr.lineTo(9555.0, 7198.0);
		gr.curveTo(9614.0, 7300.0, 9615.0, 7417.0, 9557.0, 7519.0);
		gr.curveTo(9498.0, 7621.0, 9397.0, 7680.0, 9279.0, 7680.0);
		gr.lineTo(6009.0, 7680.0);
		gr.curveTo(6055.0, 7474.0, 6080.0, 7260.0, 6080.0, 7040.0);
		gr.lineTo(6080.0, 7040.0);
		gr.lineTo(8720.0, 7040.0);
		gr.lineTo(6824.0, 3814.0);
		gr.lineTo(5722.0, 5649.0);
		gr.curveTo(5609.0, 5445.0, 5472.0, 5255.0, 5315.0, 5085.0);
		gr.lineTo(6552.0, 3022.0);
		gr.curveTo(6612.0, 2923.0, 6712.0, 2866.0, 6828.0, 2867.0);
		gr.curveTo(6944.0, 2867.0, 7043.0, 2925.0, 7102.0, 3025.0);
		gr.closePath();

		// When enabled, dark themes use highlightColor and other themes a fixed colour; when
		// disabled, color is used.
		g.setPaint(enabled ? isDarkTheme() ? highlightColor : new Color(0x76A797) : color);
		g.fill(gr);

// Path 3
		gr = new GeneralPath();
		gr.moveTo(3200.0, 4480.0);
		gr.curveTo(4614.0, 4480.0, 5760.0, 5626.0, 5760.0, 7040.0);
		gr.curveTo(5760.0, 8454.0, 4614.0, 9600.0, 3200.0, 9600.0);
		gr.curveTo(1786.0, 9600.0, 640.0, 8454.0, 640.0, 7040.0);
		gr.curveTo(640.0, 5626.0, 1786.0, 4480.0, 3200.0, 4480.0);
		gr.closePath();
		// The inner circle, radius 1920 against the outer 2560, is traced the opposite way round,
		// so the default non-zero winding rule cuts it out and leaves a ring.
		gr.moveTo(3200.0, 5120.0);
		gr.curveTo(2140.0, 5120.0, 1280.0, 5980.0, 1280.0, 7040.0);
		gr.curveTo(1280.0, 8100.0, 2140.0, 8960.0, 3200.0, 8960.0);
		gr.curveTo(4260.0, 8960.0, 5120.0, 8100.0, 5120.0, 7040.0);
		gr.curveTo(5120.0, 5980.0, 4260.0, 5120.0, 3200.0, 5120.0);
		gr.closePath();

		g.setPaint(enabled ? isDarkTheme() ? getDarkAccentColor() : new Color(0xD86344) : color);
		g.fill(gr);

		if (extended) {
			// The overlays are drawn after the ring so they sit on top; the pop below relies on
			// these helpers leaving the caller's transform on top of the stack.
			drawQuadrants(g, stack, enabled);

			// The badge also needs PlatformUtils.isPdfStudio() to be true and the license flags to
			// be exactly zero.
			if (PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
				drawBadge(g, stack);
			}
		}

		g.setTransform(stack.pop());
	}
}
