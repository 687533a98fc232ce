package com.solvalio.font.embed;

/**
 * Map character encoded text to the application specific character mapping.
 *
 */
public class EncodingAdapter implements CharMapper {
	private CharEncoding encoding;

	public EncodingAdapter(CharEncoding encoding) {
		this.encoding = encoding;
	}

	@Override
	public char[] map(char[] chars) {
		return encoding.mapChars(chars);
	}
}
