/*
 * Converts between font codes and glyph chars by a fixed shift of 29, adding it in toGlyphs and
 * subtracting it in toCodes and toCode; the reverse and safe flags are ignored.
 */
package com.solvalio.font.embed;

import java.awt.Font;

/**
 * Encoding with a fixed offset of 29 between codes and glyphs
 *
 */
public class OffsetEncoding implements GlyphMapper {

	@Override
	public char[] toGlyphs(char[] fontCodes, boolean reverse) {
		char[] chars = new char[fontCodes.length];
		for (int i = 0; i < fontCodes.length; i++) {
			// Code 65 gives glyph 94.
			chars[i] = (char)(fontCodes[i] + 29);
		}
		return chars;
	}

	@Override
	public char[] toCodes(char[] chars, boolean safe) {
		char[] fontCodes = new char[chars.length];
		for (int i = 0; i < chars.length; i++) {
			// Glyph 94 gives code 65; char arithmetic wraps, so glyph 10 gives code 65517.
			fontCodes[i] = (char)(chars[i] - 29);
		}
		return fontCodes;
	}

	@Override
	public char[] toCode(char l, boolean safe) {
		return new char[] { (char)(l - 29) };
	}

	@Override
	public char[] toGlyphsForFont(char[] codes, Font font) {
		return toGlyphs(codes, false);
	}
}
