/*
 * Derives line metrics from a font size plus ascent and descent in thousandths of that size;
 * leading, underline and strikethrough values are fixed fractions of the size.
 */
package com.solvalio.rb.font;

import java.awt.font.LineMetrics;

public class FontLineMetrics extends LineMetrics {

	private float fontSize;
	private float height, ascent, descent, leading;


	/**
	 * Ascent and descent are given in units of 1/1000 of the font size.
	 */
	public FontLineMetrics(float fontSize, float ascent, float descent, String name) {
		this.fontSize = fontSize;
		// Scales from thousandths, e.g. size 12 with ascent 800 gives 9.6.
		this.ascent = (ascent * fontSize) / 1000f;
		this.descent = (descent * fontSize) / 1000f;
		// Leading is 20% of the size, e.g. 2.4 at size 12.
		leading = fontSize * 0.2f;
		// Height sums the three parts, e.g. size 12 with ascent 800 and descent 200 gives 9.6 +
		// 2.4 + 2.4 = 14.4.
		height = this.ascent + this.descent + this.leading;
	}
	

	/**
	 *@see java.awt.font.LineMetrics#getHeight()
	 */
	public float getHeight() {
		return height;
	}

	/**
	 *@see java.awt.font.LineMetrics#getAscent()
	 */
	public float getAscent() {
		return ascent;
	}

	/**
	 *@see java.awt.font.LineMetrics#getDescent()
	 */
	public float getDescent() {
		return descent;
	}

	/**
	 *@see java.awt.font.LineMetrics#getLeading()
	 */
	public float getLeading() {
		return leading;
	}

	/**
	 *@see java.awt.font.LineMetrics#getUnderlineOffset()
	 */
	public float getUnderlineOffset() {
		// Negative 10% of the size, e.g. -1.2 at size 12.
		return fontSize * -0.1f;
	}

	/**
	 *@see java.awt.font.LineMetrics#getUnderlineThickness()
	 */
	public float getUnderlineThickness() {
		return fontSize * 0.05f;
	}

	/**
	 *@see java.awt.font.LineMetrics#getStrikethroughOffset()
	 */
	public float getStrikethroughOffset() {
		return fontSize * 0.26f;
	}

	/**
	 *@see java.awt.font.LineMetrics#getStrikethroughThickness()
	 */
	public float getStrikethroughThickness() {
		return fontSize * 0.05f;
	}

	/**
	 *@see java.awt.font.LineMetrics#getNumChars()
	 */
	public int getNumChars() {
		// No character count is tracked, so the result is always 0.
		return 0;
	}

	/**
	 *@see java.awt.font.LineMetrics#getBaselineOffsets()
	 */
	public float[] getBaselineOffsets() {
		System.out.println("PDFFontLineMetrics.getBaselineOffsets() - not implemented (null)!");
		return null;
	}

	/**
	 *@see java.awt.font.LineMetrics#getBaselineIndex()
	 */
	public int getBaselineIndex() {
		System.out.println("PDFFontLineMetrics.getBaselineIndex() - not implemented (default value)!");
		return 0;
	}
}
