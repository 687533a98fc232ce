package com.solvalio.font.embed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/**
 * A form field's TrueType font falls back to a plain encoding; a font derived for another size
 * clones that encoding.
 */
public class PlainFontEncodingTest {

	@Test
	public void cloneEncodesAsTheOriginal() {
		PlainFontEncoding plain = new PlainFontEncoding(new FontEncoding(CharEncoding.forName("WinAnsiEncoding"), null, false));

		assertArrayEquals(plain.encode("\u20ac", false), plain.clone().encode("\u20ac", false));
	}
}
