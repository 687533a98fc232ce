package com.solvalio.font.embed;

import java.awt.Font;

/**
 * Encoder used when neither a cmap nor a char encoding is available
 *
 */
public class PassthroughCodec implements GlyphMapper {

	@Override
	public char[] toGlyphs(char[] mapped, boolean strict) {
		if (strict) {
			//	strict conversions always fail
			return null;
		}
		return mapped;
	}

	@Override
	public char[] toCodes(char[] string, boolean strict) {
		if (strict) {
			return null;	// strict conversions always fail
		}
		return string;
	}

	@Override
	public char[] toCode(char c, boolean strict) {
		if (strict) {
			// strict conversions always fail
			return null;
		}
		char[] encoded = new char[1];
		encoded[0] = c;
		return encoded;
	}
	
	/* 
	 * Maps every char to a space
	 */
	@Override
	public char[] toGlyphsForFont(char[] s, Font font) {
		char[] decoded = new char[s.length];
		for (int i = 0; i < s.length; i++) {
			decoded[i] = ' ';
		}
		return decoded;
	}

}
