package com.solvalio.ooxml;

/**
 * An RGB color with 0 to 255 components.
 */
public interface ColorValue {

	/**
	 * Each component runs from 0 to 255, and no alpha is carried.
	 */
	int getRed();

	int getGreen();

	int getBlue();
}
