package com.solvalio.ooxml;

/**
 * A spreadsheet color as stored in the styles part: an indexed palette entry, automatic, an ARGB
 * value or a theme slot, with an optional tint.
 */
public interface Color2 {

	Long getIndexed();

	Boolean isAuto();

	/**
	 * The ARGB bytes, or null when the color is not given as RGB.
	 */
	byte[] getRgb();

	/**
	 * The index of a theme color slot; the tint is applied to that slot's color.
	 */
	Long getTheme();

	/**
	 * Lightens (positive) or darkens (negative) the color, from -1 to 1.
	 */
	double getTint();
}
