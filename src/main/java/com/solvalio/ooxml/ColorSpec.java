package com.solvalio.ooxml;

/**
 * A theme color slot: either a system color or an sRGB color; the other is null.
 */
public interface ColorSpec {

	/**
	 * Null when the slot is given as sRGB; then getSrgbColor holds the color.
	 */
	SystemColor getSystemColor();

	ColorValue getSrgbColor();
}
