package com.solvalio.core.text;

/**
 * Font metrics that can give the ascent unrounded, in points at the font's size.
 */
public interface AscentMetrics {

	/**
	 * The ascent of the font as a float, without rounding to whole points.
	 */
	float getFloatAscent();
}
