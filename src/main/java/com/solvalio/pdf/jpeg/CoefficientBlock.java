package com.solvalio.pdf.jpeg;

/**
 * The DCT coefficients of one component, one 64-entry block per row and column.
 */
public class CoefficientBlock {
	public short[][][] blocks;

	public CoefficientBlock(int blockRows, int blocksPerRow) {
		// Every block starts with all coefficients zero.
		blocks = new short[blockRows][blocksPerRow][JpegConstants2.DCT_BLOCK_SIZE];
	}

	/** Scan parameters: the components of the scan, spectral selection and successive approximation. */
	public int componentCount;
	public int[] componentIndices = new int[4];
	public int spectralStart;
	/**
	 * The default covers the whole spectral range, 0 to 63. componentIndices holds at most four
	 * components per scan.
	 */
	public int spectralEnd = 63;
	public int successiveHigh;
	public int successiveLow;
}
