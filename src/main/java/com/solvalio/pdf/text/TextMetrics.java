package com.solvalio.pdf.text;

/**
 * Layout constants shared by the text measuring code of form fields.
 */
public final class TextMetrics {

	/**
	 * Scale applied to the vertical padding of a text field when its text height is estimated:
	 * the top and the bottom padding are each counted once (height = 2 * LINE_SCALE * padding +
	 * lines * line height + descent).
	 */
	public static final double LINE_SCALE = 1.0;

	/**
	 * Constants only; with padding 2, two 12 pt lines and descent 3 the height is 4 + 24 + 3 = 31.
	 */
	private TextMetrics() {
	}
}
