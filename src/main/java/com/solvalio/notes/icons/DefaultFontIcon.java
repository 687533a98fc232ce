package com.solvalio.notes.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * Font list icon: the letter "a" in a serif face, for fonts that are not TrueType.
 */
public class DefaultFontIcon extends BaseIcon {

	public DefaultFontIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean enabled) {
		paintLetters(g2d, "a", Font.SERIF); //$NON-NLS-1$
	}

	/**
	 * Draws the letters centred on the 1024-unit canvas.
	 */
	protected void paintLetters(Graphics2D g2d, String letters, String family) {
		// A size of 760 on the 1024-unit canvas leaves a margin around the letters.
		Font font = new Font(family, Font.BOLD, 760);
		g2d.setFont(font);
		FontMetrics fm = g2d.getFontMetrics();
		int x = (1024 - fm.stringWidth(letters)) / 2;
		// Centres the line box and then moves down to the baseline; e.g. height 900 and ascent 700
		// give 62 + 700 = 762.
		int y = (1024 - fm.getHeight()) / 2 + fm.getAscent();
		g2d.setPaint(color);
		g2d.drawString(letters, x, y);
	}
}
