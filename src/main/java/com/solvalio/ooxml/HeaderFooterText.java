package com.solvalio.ooxml;

/**
 * The text of one worksheet header or footer, with its &amp;L, &amp;C and &amp;R section codes.
 */
public interface HeaderFooterText {

	/**
	 * The raw text with its section codes; splitting it into left, center and right is up to
	 * callers.
	 */
	String getText();
}
