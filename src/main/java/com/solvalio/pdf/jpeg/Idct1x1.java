package com.solvalio.pdf.jpeg;

/**
 * Idct method that performs a 1x1 IDCT transform on a set of coefficients but only
 * has 1 coefficient
 *
 */
public class Idct1x1 extends BlockIdct {
	public final static Idct1x1	INSTANCE = new Idct1x1();

	@Override
	public void idct(DecodeContext ctx, ComponentInfo component, short[] coefficients,	SampleBuffers.RowBuffer outData, int outRow, int outCol) {
		RangeLimiter rl = new RangeLimiter(ctx.rangeTable);
		rl.offset += JpegConstants.CENTER_SAMPLE;

		int inCol = 0;
		int[] table = component.dctTable.values;

		// Only the DC coefficient is read; the descale by 3 divides by 8.
		int value = dequant(coefficients[0], table[inCol + 0]);
		value = DctTables.descale(value, 3);	// scale the DC term down
		outData.rows[outRow][outCol] = rl.limit(value & MASK);
	}
}
