package com.solvalio.pdf.jpeg;

import java.util.Arrays;

/**
 * Idct method that only has 1 AC coefficient.
 *
 */
public class Idct2x2 implements IdctMethod {
	public final static Idct2x2	INSTANCE = new Idct2x2();

	@Override
	public void idct(int[] quant, SampleBuffers.RowBuffer inData, int row, int col) {
		// Clears all 64 slots; only two are set below.
		Arrays.fill(quant, 0, 64, 0);

		byte [] input = inData.rows[row];

		int tmp0 = input[col + (0)] & 0xFF;
		int tmp1 = input[col + (1)] & 0xFF;

		// Sum and difference of the two samples, each centred by CENTER_SAMPLE, scaled up by 32.
		quant[0] = ((tmp0 + tmp1 - 2 * JpegConstants.CENTER_SAMPLE) << 5);
		quant[1] = ((tmp0 - tmp1) << 5);
	}

}
