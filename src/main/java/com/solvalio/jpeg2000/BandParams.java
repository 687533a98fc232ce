package com.solvalio.jpeg2000;

public class BandParams {
	
	public BandParams()
	{
		// All 97 slots are filled, so no context is null after construction.
		contexts = new Point2[97];
		for(int i=0; i<contexts.length;i++) {
			contexts[i] = new Point2();
		}
	}

	/** Copies the coding and quantization parameters of other into fresh arrays of this object. */
	public BandParams(BandParams other)
	{
		this();
		numResolutions = other.numResolutions;
		codeBlockWidthExp = other.codeBlockWidthExp;
		codeBlockHeightExp = other.codeBlockHeightExp;
		cbStyle = other.cbStyle;
		transform = other.transform;
		precinctFlags = other.precinctFlags;
		precinctWidthExp = other.precinctWidthExp.clone();
		precinctHeightExp = other.precinctHeightExp.clone();
		quantStyle = other.quantStyle;
		guardBits = other.guardBits;
		for (int i = 0; i < stepSizes.length; i++) {
			stepSizes[i] = new Point2(other.stepSizes[i]);
		}
		roiShift = other.roiShift;
		levelShift = other.levelShift;
	}
	
	int codeValue;
	int range;
	int bitCount;
	int byteCount;
	
	int pendingBits;
	int lastByte;
	int decodedBit;

	Point2[] contexts;

	int contextCount;
	int state;

	int []lookupA = new int[33];
	int []lookupB = new int[33];
	int stateIndex;


	/** Number of resolution levels (decomposition levels + 1). */
	int numResolutions;
	/** Code-block width and height as exponents of two. */
	int codeBlockWidthExp;
	int codeBlockHeightExp;
	/** Code-block coding style. */
	int cbStyle;
	/** Wavelet transform: 0 = 9-7 irreversible, 1 = 5-3 reversible. */
	int transform;
	/** Coding style of the component; bit 0 set when precinct sizes are given. */
	int precinctFlags;
	/** Precinct width and height exponents per resolution level. */
	int[] precinctWidthExp = new int[33];
	int[] precinctHeightExp = new int[33];
	/** Quantization style (0 none, 1 scalar derived, 2 scalar expounded). */
	int quantStyle;
	int guardBits;
	/** Step sizes per sub-band: x is the exponent, y the mantissa. */
	Point2[] stepSizes = newStepSizes();
	int roiShift;
	/** DC level shift of the component. */
	int levelShift;

	private static Point2[] newStepSizes()
	{
		Point2[] steps = new Point2[97];
		for (int i = 0; i < steps.length; i++) {
			steps[i] = new Point2();
		}
		return steps;
	}

}
