package com.solvalio.viewer.fonts;

/**
 * Font metrics that can give the maximum ascent as an unrounded value, in points at the font's size.
 */
public interface DpiScale {
	/**
	 * The value is unrounded, so callers can scale it without the error of an integer ascent.
	 */
	float getMaxAscentValue();
}
