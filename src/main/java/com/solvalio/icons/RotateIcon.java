/*
 * Paints a rotate-page icon on a 10240-unit grid scaled by 0.1: an upright page with a folded
 * corner, a second copy turned a quarter turn over its lower right, and a curved arrow at the top
 * right. counterClockwise mirrors the whole drawing left to right and changes the cache key
 * suffix. Each page is filled with a background colour before its outline so it hides what lies
 * beneath. Transforms are pushed onto a local stack before each change and popped in reverse, so g
 * ends with the caller's transform.
 */
package com.solvalio.icons;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class RotateIcon extends BaseIcon {

	private boolean counterClockwise = false;
	/**
	 * When true, paint may draw a badge; only the three-argument constructor sets it.
	 */
	private boolean withOverlay = false;
	
	public RotateIcon(int um, boolean ccw) {
		size = um;
		counterClockwise = ccw;
	}

	public RotateIcon(int um, boolean ccw, boolean withOverlay) {
		size = um;
		counterClockwise = ccw;
		this.withOverlay = withOverlay;
	}

	@Override
	public String cacheKey() {
		// Appends "CCW" or "CW", so the two directions get different keys.
		return super.cacheKey() + (counterClockwise ? "CCW" : "CW");
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g.getTransform());
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		if (counterClockwise) {
			// Scale then translate compose to x → 10240 − x: x=0 maps to 10240 and x=6400 to 3840,
			// mirroring the drawing within the grid.
			AffineTransform anAffineTransform = AffineTransform.getScaleInstance(-1, 1);
			anAffineTransform.translate(-(16384 - 6144), 0);
			// Pushed while only the scale is in place, so the final pops undo the mirror first,
			// then the scale.
			stack.push(g.getTransform());
			g.transform(anAffineTransform);
		}

		{
			GeneralPath gp = new GeneralPath();
			gp.moveTo(0, 0);
			gp.lineTo(3950, 0);
			gp.curveTo(4302, 0, 4606, 126, 4855, 375);
			gp.lineTo(6025, 1545);
			gp.curveTo(6274, 1794, 6400, 2098, 6400, 2450);
			gp.lineTo(6400, 7680);
			gp.lineTo(0, 7680);
			gp.closePath();

			// In dark theme this backing fill is skipped, leaving the area behind the outline
			// unpainted.
			if (!ThemeSettings.isDarkTheme()) {
				g.setPaint(defaultBackground());
				g.fill(gp);
			}
		}

		// #perimeter
		{
			GeneralPath gp = new GeneralPath();
			gp.moveTo(0, 0);
			gp.lineTo(3950, 0);
			gp.curveTo(4302, 0, 4606, 126, 4855, 375);
			gp.lineTo(6025, 1545);
			gp.curveTo(6274, 1794, 6400, 2098, 6400, 2450);
			gp.lineTo(6400, 7680);
			gp.lineTo(0, 7680);
			gp.closePath();
			// The fold triangle winds against the outer outline, so the non-zero rule leaves it
			// unfilled inside the corner band.
			gp.moveTo(4480, 960);
			gp.lineTo(4480, 1920);
			gp.lineTo(5440, 1920);
			gp.closePath();
			gp.moveTo(640, 640);
			gp.lineTo(640, 7040);
			gp.lineTo(5760, 7040);
			gp.lineTo(5760, 2880);
			gp.curveTo(5760, 2704, 5616, 2560, 5440, 2560);
			gp.lineTo(3840, 2560);
			gp.lineTo(3840, 960);
			gp.curveTo(3840, 784, 3696, 640, 3520, 640);
			gp.lineTo(640, 640);
			gp.closePath();

			g.setPaint(enabled ? color : disabledColor);
			g.fill(gp);
		}

		{
			stack.push(g.getTransform());
			// Maps (x,y) to (10240 − y, x): corner (3840,0) lands at (10240,3840) and (3840,7680)
			// at (2560,3840), so this page covers x 2560–10240, y 3840–10240.
			g.transform(new AffineTransform(0, 1, -1, 0, 16384 - 6144, 0));
			GeneralPath gp = new GeneralPath();
			gp.moveTo(3840, 0);
			gp.lineTo(7790, 0);
			gp.curveTo(8142, 0, 8446, 126, 8695, 375);
			gp.lineTo(9865, 1545);
			gp.curveTo(10114, 1794, 10240, 2098, 10240, 2450);
			gp.lineTo(10240, 7680);
			gp.lineTo(3840, 7680);
			gp.closePath();

			if (ThemeSettings.isDarkTheme()) {
				// In dark mode, fill with the background color, or with white when the background is black
				if (StringUtil.isSameColor(g.getBackground(), Color.BLACK)) {
					g.setPaint(Color.white);
				} else {
					g.setPaint(g.getBackground());
				}
			} else {
				g.setPaint(defaultBackground());
			}
			// This fill hides the part of the upright page it overlaps, so the turned page appears
			// in front.
			g.fill(gp);

			gp = new GeneralPath();
			gp.moveTo(3840, 0);
			gp.lineTo(7790, 0);
			gp.curveTo(8142, 0, 8446, 126, 8695, 375);
			gp.lineTo(9865, 1545);
			gp.curveTo(10114, 1794, 10240, 2098, 10240, 2450);
			gp.lineTo(10240, 7680);
			gp.lineTo(3840, 7680);
			gp.closePath();
			gp.moveTo(8320, 960);
			gp.lineTo(8320, 1920);
			gp.lineTo(9280, 1920);
			gp.closePath();
			gp.moveTo(4480, 640);
			gp.lineTo(4480, 7040);
			gp.lineTo(9600, 7040);
			gp.lineTo(9600, 2880);
			gp.curveTo(9600, 2704, 9456, 2560, 9280, 2560);
			gp.lineTo(7680, 2560);
			gp.lineTo(7680, 960);
			gp.curveTo(7680, 784, 7536, 640, 7360, 640);
			gp.lineTo(4480, 640);
			gp.closePath();

			g.setPaint(enabled ? color : disabledColor);
			g.fill(gp);
			// Restores the scaled, or mirrored, transform before the arrow is drawn.
			g.setTransform(stack.pop());
		}

		// #arrow
		{
			// Curved arrow running from the top edge near x=6431 rightward and down to a head near
			// (9277,3743).
			GeneralPath gp = new GeneralPath();
			gp.moveTo(10108.4f, 2912.7f);
			gp.lineTo(9277.5f, 3742.9f);
			gp.curveTo(9190.7f, 3829.7f, 9047.9f, 3829.7f, 8961.1f, 3742.9f);
			gp.lineTo(8130.2f, 2912.7f);
			gp.curveTo(8043.4f, 2825.2f, 8000, 2718.8f, 7999.3f, 2595.6f);
			gp.lineTo(7994.4f, 2008.3f);
			gp.curveTo(7993.7f, 1908.9f, 8114.8f, 1858.5f, 8185.5f, 1929.2f);
			gp.lineTo(8669.9f, 2413.6f);
			gp.lineTo(8671.3f, 1568);
			gp.curveTo(8672, 1191.4f, 8373.1f, 896, 7997.2f, 896);
			gp.lineTo(6431.3f, 896);
			gp.lineTo(6431.3f, 0);
			gp.lineTo(7997.2f, 0);
			gp.curveTo(8861, 0, 9569.4f, 703.5f, 9567.3f, 1568);
			gp.lineTo(9565.9f, 2413.6f);
			gp.lineTo(10043.3f, 1929.2f);
			gp.curveTo(9414, 1858.5f, 10233.7f, 1908.2f, 10234.4f, 2008.3f);
			gp.lineTo(10239.3f, 2595.6f);
			gp.curveTo(10240, 2718.8f, 10195.2f, 2825.2f, 10108.4f, 3052.7f);
			gp.closePath();
			g.setPaint(enabled ? highlightColor : disabledColor);
			g.fill(gp);
		}

		// Drawn inside the scaled and possibly mirrored space, with the stack passed along; all
		// three conditions must hold.
		if (withOverlay && PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
			drawBadge(g, stack);
		}

		// With counterClockwise, the first pop returns the transform pushed before the mirror and
		// the second the caller's; otherwise one pop restores the caller's.
		g.setTransform(stack.pop());
		if (counterClockwise) {
			g.setTransform(stack.pop());
		}
	}
}
