/*
 * Paints a four-part ring mark with a horizontal bar, from a 48-unit design whose outline spans 4
 * to 44. Four shapes are filled in order: the first covers the whole mark and the next three paint
 * over parts of it, so the first colour survives only where the later fills leave gaps. Each piece
 * has a fixed colour in light theme, a themed colour in dark theme and disabledColor when
 * disabled. The caller's transform is pushed first and restored at the end.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.pdf.ui.ThemeSettings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class GoogleIcon extends BaseIcon {

	public GoogleIcon(int um) {
		size = um;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {

		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g.getTransform());
		// The next transform is applied to points first, then this one, so a design x becomes
		// (3072·x − 2048)/139: x=4 lands near 73.7, x=24 near 515.7 and x=44 near 957.7; y follows
		// the same formula plus 0.066906475.
		g.transform(new AffineTransform(1.0f / 139, 0, 0, 1.0f / 139, 0, 0.066906475f));
		g.transform(new AffineTransform(3072, 0, 0, 3072, -2048, -2048));

		// Complete outline of ring and bar; the three later fills cover all of it but the
		// left-hand arc, between roughly y=14.7 and y=33.
		GeneralPath shape = new GeneralPath();
		shape.moveTo(43.611f, 20.083f);
		shape.lineTo(42, 20.083f);
		shape.lineTo(42, 20);
		shape.lineTo(24, 20);
		shape.lineTo(24, 28);
		shape.lineTo(35.303f, 28);
		shape.curveTo(33.654f, 32.657f, 29.223f, 36, 24, 36);
		shape.curveTo(17.373f, 36, 12, 30.627f, 12, 24);
		shape.curveTo(12, 17.373f, 17.373f, 12, 24, 12);
		shape.curveTo(27.059f, 12, 29.842f, 13.154f, 31.961f, 15.039f);
		shape.lineTo(37.618f, 9.382f);
		shape.curveTo(34.046f, 6.053f, 29.268f, 4, 24, 4);
		shape.curveTo(12.955f, 4, 4, 12.955f, 4, 24);
		shape.curveTo(4, 35.045f, 12.955f, 44, 24, 44);
		shape.curveTo(35.045f, 44, 44, 35.045f, 44, 24);
		shape.curveTo(44, 22.659f, 43.862f, 21.35f, 43.611f, 20.083f);
		shape.closePath();

		// Identical branching repeats for every piece, so all four turn disabledColor together
		// when disabled.
		if (!enabled) {
			g.setPaint(disabledColor);
		} else {
			if (ThemeSettings.isDarkTheme()) {
				g.setPaint(highlightColor);
			} else {
				g.setPaint(new Color(0xFFC107));
			}
		}
		g.fill(shape);

		// Upper-left arc, from the left edge over the top to the notch above the bar.
		shape = new GeneralPath();
		shape.moveTo(6.306f, 14.691f);
		shape.lineTo(12.877f, 19.51f);
		shape.curveTo(14.655f, 15.108f, 18.961f, 12, 24, 12);
		shape.curveTo(27.059f, 12, 29.842f, 13.154f, 31.961f, 15.039f);
		shape.lineTo(37.618f, 9.382f);
		shape.curveTo(34.046f, 6.053f, 29.268f, 4, 24, 4);
		shape.curveTo(16.318f, 4, 9.656f, 8.337f, 6.306f, 14.691f);
		shape.closePath();

		if (!enabled) {
			g.setPaint(disabledColor);
		} else {
			if (ThemeSettings.isDarkTheme()) {
				g.setPaint(highlightColor);
			} else {
				g.setPaint(new Color(0xFF3D00));
			}
		}
		g.fill(shape);

		// Lower arc, from the left side around the bottom to the lower right.
		shape = new GeneralPath();
		shape.moveTo(24, 44);
		shape.curveTo(29.166f, 44, 33.86f, 42.023f, 37.409f, 38.808f);
		shape.lineTo(31.219f, 33.57f);
		shape.curveTo(29.211f, 35.091f, 26.715f, 36, 24, 36);
		shape.curveTo(18.798f, 36, 14.381f, 32.683f, 12.717f, 28.054f);
		shape.lineTo(6.195f, 33.079f);
		shape.curveTo(9.505f, 39.556f, 16.227f, 44, 24, 44);
		shape.closePath();

		if (!enabled) {
			g.setPaint(disabledColor);
		} else {
			if (ThemeSettings.isDarkTheme()) {
				g.setPaint(highlightColor);
			} else {
				g.setPaint(new Color(0x4CAF50));
			}
		}
		g.fill(shape);

		// Bar and right-hand arc, painted last so they sit on top of the first fill's matching
		// region.
		shape = new GeneralPath();
		shape.moveTo(43.611f, 20.083f);
		shape.lineTo(42, 20.083f);
		shape.lineTo(42, 20);
		shape.lineTo(24, 20);
		shape.lineTo(24, 28);
		shape.lineTo(35.303f, 28);
		shape.curveTo(34.511f, 30.237f, 33.072f, 32.166f, 31.216f, 33.571f);
		shape.curveTo(31.217f, 33.57f, 31.218f, 33.57f, 31.219f, 33.569f);
		shape.lineTo(37.409f, 38.807f);
		shape.curveTo(36.971f, 39.205f, 44, 34, 44, 24);
		shape.curveTo(44, 22.659f, 43.862f, 21.35f, 43.611f, 20.083f);
		shape.closePath();

		if (!enabled) {
			g.setPaint(disabledColor);
		} else {
			if (ThemeSettings.isDarkTheme()) {
				// In dark theme this is the only piece painted with color rather than
				// highlightColor, giving the mark two tones.
				g.setPaint(color);
			} else {
				g.setPaint(new Color(0x1976D2));
			}
		}
		g.fill(shape);

		g.setTransform(stack.pop());
	}
}
