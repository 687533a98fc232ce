/*
 * Draws a filled square framed by a dashed border onto a Graphics2D. paint pushes two transforms:
 * a 0.1 scale, and then an enlargement that widens the drawing. It fills the square first and the
 * sixteen border pieces over it. It then pops both saved transforms in reverse order. The theme is
 * checked once when the constructor picks the default colour, and again at paint time to choose
 * between gradient and flat fill.
 */
package com.solvalio.rb.icons;

import com.solvalio.pdf.ui.ThemeSettings;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class GridIcon extends BaseIcon {

	public GridIcon(int size) {
		this.size = size;
		// In a dark theme the inherited color is kept; otherwise the fixed light colour replaces
		// it. The theme is only read here, so a later theme switch does not change this field.
		this.color = isDarkTheme() ? color : new Color(0xEDC87E);
	}

	public GridIcon(int size, Color color) {
		this.size = size;
		this.color = color;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {

		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();

		transformStack.push(g.getTransform());

		AffineTransform at = new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f);
		g.transform(at);

		// A second save is needed because the enlargement below is composed on top of the 0.1
		// scale; each save is undone by its own pop at the end.
		transformStack.push(g.getTransform());

		// Scales about the point 5120 by 7/6, stretching the 1280..8960 frame to 640..9600. For
		// example, 1280 × 1.1666667 − 853.33 = 640, and 8960 × 1.1666667 − 853.33 = 9600.
		at = new AffineTransform(1.1666667f, 0.0f, 0.0f, 1.1666667f, -853.3333f, -853.3332f);
		g.transform(at);

		GeneralPath gp0 = new GeneralPath();

		// Background square inset from the frame's outer edge; it is painted first so the border
		// pieces cover its rim.
		gp0.moveTo(1493.33, 1493.33);
		gp0.lineTo(8746.66, 1493.33);
		gp0.lineTo(8746.66, 8746.67);
		gp0.lineTo(1493.3203, 8738.555);
		gp0.closePath();

		// A gradient is used only when enabled, in a dark theme and with gradients not switched
		// off in ThemeSettings; otherwise the flat color is used, or disabledColor when disabled.
		g.setPaint(enabled ? (isDarkTheme() && !ThemeSettings.isGradientDisabled() ? getGradient() : color) : disabledColor);
		g.fill(gp0);

		// Border made of 16 subpaths in one path. There are four 640-unit corner squares, and each
		// side has three 1280-long bars starting at 2560, 4480 and 6400, leaving 640-unit gaps
		// between them.
		gp0 = new GeneralPath();

		gp0.moveTo(1.28e3f, 1.28e3f);
		gp0.lineTo(1.92e3f, 1.28e3f);
		gp0.lineTo(1.92e3f, 1.92e3f);
		gp0.lineTo(1.28e3f, 1.92e3f);
		gp0.closePath();

		gp0.moveTo(8.32e3f, 1.28e3f);
		gp0.lineTo(8.96e3f, 1.28e3f);
		gp0.lineTo(8.96e3f, 1.92e3f);
		gp0.lineTo(8.32e3f, 1.92e3f);
		gp0.closePath();

		gp0.moveTo(8.32e3f, 8.32e3f);
		gp0.lineTo(8.96e3f, 8.32e3f);
		gp0.lineTo(8.96e3f, 8.96e3f);
		gp0.lineTo(8.32e3f, 8.96e3f);
		gp0.closePath();

		gp0.moveTo(6.4e3f, 8.96e3f);
		gp0.lineTo(7.68e3f, 8.96e3f);
		gp0.lineTo(7.68e3f, 8.32e3f);
		gp0.lineTo(6.4e3f, 8.32e3f);
		gp0.closePath();

		gp0.moveTo(4.48e3f, 8.96e3f);
		gp0.lineTo(5.76e3f, 8.96e3f);
		gp0.lineTo(5.76e3f, 8.32e3f);
		gp0.lineTo(4.48e3f, 8.32e3f);
		gp0.closePath();

		gp0.moveTo(2.56e3f, 8.96e3f);
		gp0.lineTo(3.84e3f, 8.96e3f);
		gp0.lineTo(3.84e3f, 8.32e3f);
		gp0.lineTo(2.56e3f, 8.32e3f);
		gp0.closePath();

		gp0.moveTo(1.28e3f, 8.32e3f);
		gp0.lineTo(1.92e3f, 8.32e3f);
		gp0.lineTo(1.92e3f, 8.96e3f);
		gp0.lineTo(1.28e3f, 8.96e3f);
		gp0.closePath();

		gp0.moveTo(6.4e3f, 1.92e3f);
		gp0.lineTo(7.68e3f, 1.92e3f);
		gp0.lineTo(7.68e3f, 1.28e3f);
		gp0.lineTo(6.4e3f, 1.28e3f);
		gp0.closePath();

		gp0.moveTo(4.48e3f, 1.92e3f);
		gp0.lineTo(5.76e3f, 1.92e3f);
		gp0.lineTo(5.76e3f, 1.28e3f);
		gp0.lineTo(4.48e3f, 1.28e3f);
		gp0.closePath();

		gp0.moveTo(8.32e3f, 4.48e3f);
		gp0.lineTo(8.96e3f, 4.48e3f);
		gp0.lineTo(8.96e3f, 5.76e3f);
		gp0.lineTo(8.32e3f, 5.76e3f);
		gp0.closePath();

		gp0.moveTo(8.32e3f, 2.56e3f);
		gp0.lineTo(8.96e3f, 2.56e3f);
		gp0.lineTo(8.96e3f, 3.84e3f);
		gp0.lineTo(8.32e3f, 3.84e3f);
		gp0.closePath();

		gp0.moveTo(8.32e3f, 6.4e3f);
		gp0.lineTo(8.96e3f, 6.4e3f);
		gp0.lineTo(8.96e3f, 7.68e3f);
		gp0.lineTo(8.32e3f, 7.68e3f);
		gp0.closePath();

		gp0.moveTo(1.28e3f, 4.48e3f);
		gp0.lineTo(1.92e3f, 4.48e3f);
		gp0.lineTo(1.92e3f, 5.76e3f);
		gp0.lineTo(1.28e3f, 5.76e3f);
		gp0.closePath();

		gp0.moveTo(2.56e3f, 1.92e3f);
		gp0.lineTo(3.84e3f, 1.92e3f);
		gp0.lineTo(3.84e3f, 1.28e3f);
		gp0.lineTo(2.56e3f, 1.28e3f);
		gp0.closePath();

		gp0.moveTo(1.28e3f, 2.56e3f);
		gp0.lineTo(1.92e3f, 2.56e3f);
		gp0.lineTo(1.92e3f, 3.84e3f);
		gp0.lineTo(1.28e3f, 3.84e3f);
		gp0.closePath();

		gp0.moveTo(1.28e3f, 6.4e3f);
		gp0.lineTo(1.92e3f, 6.4e3f);
		gp0.lineTo(1.92e3f, 7.68e3f);
		gp0.lineTo(1.28e3f, 7.68e3f);
		gp0.closePath();

		// The border is painted in highlightColor, so it contrasts with the square beneath
		// whatever paint was chosen above.
		g.setPaint(enabled ? highlightColor : disabledColor);
		g.fill(gp0);

		// The first pop gives back the 0.1-scaled transform and the second the caller's; both are
		// required to leave g as it was received.
		g.setTransform(transformStack.pop());
		g.setTransform(transformStack.pop());
	}

}
