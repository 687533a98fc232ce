package com.solvalio.ooxml;

/**
 * An entry of the indexed color palette of a styles part, as ARGB components from 0 to 255.
 */
public interface RgbColor {

	/**
	 * Alpha comes first, matching the ARGB order of the stored value.
	 */
	int getAlpha();

	int getRed();

	int getGreen();

	int getBlue();
}
