/*
 * Named character encoding that hands an empty glyph table to its CharEncoding base.
 */
package com.solvalio.font.embed;

/**
 * Mac Expert Encoding
 *
 */
public class MacExpertEncoding extends CharEncoding {
	static final char[] EMPTY_GLYPHS = new char[0];

	public MacExpertEncoding() {
		super(EMPTY_GLYPHS, null, "MacExpertEncoding");
	}
}
