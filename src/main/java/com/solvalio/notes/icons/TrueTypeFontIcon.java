package com.solvalio.notes.icons;

import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Font list icon for TrueType fonts: the letters "TT".
 */
public class TrueTypeFontIcon extends DefaultFontIcon {

	public TrueTypeFontIcon(int size) {
		super(size);
	}

	@Override
	protected void paint(Graphics2D g2d, boolean enabled) {
		// Sans-serif letters set it apart from the serif "a" of other fonts.
		paintLetters(g2d, "TT", Font.SANS_SERIF); //$NON-NLS-1$
	}
}
