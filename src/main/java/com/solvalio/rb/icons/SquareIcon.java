/*
 * Paints a filled square with the inherited tShape on top. Both colours are picked from the
 * optional fill colour, the theme and the accent inversion setting.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.ui.ThemeSettings;

public class SquareIcon extends BaseIcon {
	/**
	 * Null means no override, so the background falls back to the theme-based colours.
	 */
	private Color fillColor = null;

	public SquareIcon(int iconSize) {
		super();
		size = iconSize;
	}

	public SquareIcon(int iconSize, Color fillColor) {
		super();
		size = iconSize;
		this.fillColor = fillColor; 
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();

		stack.push(g.getTransform());

		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

//Background
		GeneralPath gr = new GeneralPath();
		gr.moveTo(9600.0, 640.0);
		gr.lineTo(640.0, 640.0);
		gr.lineTo(640.0, 9600.0);
		gr.lineTo(9600.0, 9600.0);
		gr.closePath();

		// Background order: fillColor, then the dark theme (accent or dark accent depending on
		// inversion), then a fixed yellow; disabled always uses color.
		g.setPaint(enabled ? fillColor != null ? fillColor : isDarkTheme() ?
				ThemeSettings.isAccentInverted() ? highlightColor : getDarkAccentColor() : new Color(0xEDC87E) : color);
		g.fill(gr);

		gr = tShape();

		// On dark inverted themes the foreground swaps with the background: the background is
		// highlightColor and the foreground is the dark accent; otherwise the foreground is
		// highlightColor.
		g.setPaint(enabled ? isDarkTheme() && ThemeSettings.isAccentInverted() ? getDarkAccentColor() : highlightColor : color);
		g.fill(gr);

		g.setTransform(stack.pop());
	}

}
