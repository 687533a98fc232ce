package com.solvalio.jpeg2000;

/**
 * Mixes code-block pass counts with the length and type of a box.
 */
public class BoxHeader {
	int numPasses;
	int zeroBitPlanes;
	int dataLength;
	/** Box length in bytes, header included (0 = up to the end of the file). */
	int length;
	/** Four-character box type as a big-endian int. */
	int type;
}
