package com.solvalio.font.embed;

/**
 * Applies a mapping filter on the string.
 *
 */
public interface CharMapper {
	char[] map(char[] glyphs);
}
