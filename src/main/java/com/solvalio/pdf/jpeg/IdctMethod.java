/*
 * Contract for filling a 64-int array from samples at a RowBuffer position.
 */
package com.solvalio.pdf.jpeg;

public interface IdctMethod{
	public final static int PASS_SHIFT = 13;
	public final static int FIX_SHIFT = 2;	//extra bits for IDCT

	public void idct(int[] quant, SampleBuffers.RowBuffer inData, int row, int col);
}
