package com.solvalio.ooxml;

/**
 * A system color of a theme; the last color is the value the writing application saw.
 */
public interface SystemColor {

	/**
	 * This stored value stands in for the system color when rendering.
	 */
	ColorValue getLastColor();
}
