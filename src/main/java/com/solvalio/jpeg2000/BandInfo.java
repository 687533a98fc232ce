package com.solvalio.jpeg2000;

/**
 * One sub-band of a resolution level: its bounds, bit planes and precincts.
 */
public class BandInfo
{
	int x0, y0;
	int x1, y1;
	/** Band orientation: 0 LL, 1 HL, 2 LH, 3 HH. */
	int bandNumber;
	int numBitPlanes;
	float stepSize;
	/**
	 * One entry per precinct; each precinct holds its own code-blocks.
	 */
	Precinct[] precincts;

	/** A precinct of the band and its code-blocks. */
	static class Precinct
	{
		int x0, y0;
		int x1, y1;
		/** Number of code-blocks across and down. */
		int cw, ch;
		CodeBlockData[] codeBlocks;
	}

	/** A code-block of a precinct. */
	static class CodeBlockData
	{
		int x0, y0;
		int x1, y1;
		int numBitPlanes;
	}
}
