package com.solvalio.tb.pdfa.font;

/**
 * Provides a key that identifies a font, so that PDF/A rules can treat
 * fonts with equal keys as the same font.
 * 
 */
public interface FontKeySource {
	/**
	 * Returns a key that can be used for grouping fonts.
	 * 
	 * @see GlyphKey
	 */
	GlyphKey getFontKey();
}
