/*
 * Converts between codes and glyph chars in both directions, in strict or lenient mode.
 */
package com.solvalio.font.embed;

import java.awt.Font;

public interface GlyphMapper {
	char[] toGlyphs(char[] chars, boolean strict);
	char[] toCodes(char[] glyphs, boolean strict);
	char[] toCode(char c, boolean strict);
	char[] toGlyphsForFont(char[] chars, Font font);
}
