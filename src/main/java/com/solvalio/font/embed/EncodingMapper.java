package com.solvalio.font.embed;

/**
 * Map character encoded text to the application specific character mapping.
 *
 */
public class EncodingMapper implements CharMapper {
	private GlyphMapper encoding;

	public EncodingMapper(GlyphMapper encoding) {
		this.encoding = encoding;
	}

	@Override
	public char[] map(char[] glyphs) {
		return encoding.toGlyphs(glyphs, false);
	}
}
