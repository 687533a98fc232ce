/*
 * Passes glyph arrays through unchanged, returning the same array instance, not a copy.
 */
package com.solvalio.font.embed;

/**
 * Identity map
 *
 */
public class IdentityMapper implements CharMapper {

	@Override
	public char[] map(char[] glyphs) {
		return glyphs;
	}

}
