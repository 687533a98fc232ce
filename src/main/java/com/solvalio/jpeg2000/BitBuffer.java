package com.solvalio.jpeg2000;

/**
 * Holds the decode limits together with the image width and height.
 */
public class BitBuffer {
	int width, height;

	/** Number of layers to decode (0 = all). */
	int layerLimit;
	/** Number of highest resolution levels to discard. */
	int reduceFactor;

}
