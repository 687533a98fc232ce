package com.solvalio.pdf.jpeg;

/**
 * Inverse DCT producing a block of 4 columns by 2 rows of output samples.
 *
 */
public class Idct4x4 extends BlockIdct {
	/**  Shared instance. */
	public static final Idct4x4 INSTANCE = new Idct4x4();

	@Override
	public void idct(DecodeContext ctx, ComponentInfo compptr, short[] coef_block,
			SampleBuffers.RowBuffer output_buf, int output_row, int output_col) {
		// The limiter's offset moves by CENTER_SAMPLE, so the level shift is undone as values are
		// clamped.
		RangeLimiter limiter = new RangeLimiter(ctx.rangeTable);
		limiter.offset += JpegConstants.CENTER_SAMPLE;
		int[] tmp = new int[8];
		int quantptr = 0;
		int[] quantTable = compptr.dctTable.values;
		int inptr = 0;
		int tmpptr = 0;

		/* Pass 1: process the four columns of the first two input rows. */
		for (int ctr = 0; ctr < 4; ctr++) {
			int z10 = dequantize(coef_block[inptr + 0], quantTable[quantptr + 0]);
			// Only input rows 0 and 1 are read; all other coefficients in the block are ignored.
			int z12 = dequantize(coef_block[inptr + 8], quantTable[quantptr + 8]);
			tmp[tmpptr + 0] = z10 + z12;
			tmp[tmpptr + 4] = z10 - z12;
			inptr++;
			quantptr++;
			tmpptr++;
		}

		/* Pass 2: process the 2 rows from the work array into the output. */
		int inptr3 = 0;
		for (int ctr = 0; ctr < 2; ctr++) {
			/* Even part; the 4 is the rounding fudge for the final descale. */
			int even0 = tmp[inptr3 + 0] + 4;
			int even2 = tmp[inptr3 + 2];
			int tmp10 = even0 + even2 << 13;
			int tmp12 = even0 - even2 << 13;

			/* Odd part */
			int z2 = tmp[inptr3 + 1];
			int z3 = tmp[inptr3 + 3];
			int z1 = multiply(z2 + z3, 4433);
			int odd0 = z1 + multiply(z2, 6270);
			int odd2 = z1 - multiply(z3, 15137);

			/* Final output stage */
			output_buf.rows[output_row + ctr][output_col + 0] = limiter.limit(descale(tmp10 + odd0, 16) & RANGE_MASK);
			output_buf.rows[output_row + ctr][output_col + 3] = limiter.limit(descale(tmp10 - odd0, 16) & RANGE_MASK);
			output_buf.rows[output_row + ctr][output_col + 1] = limiter.limit(descale(tmp12 + odd2, 16) & RANGE_MASK);
			output_buf.rows[output_row + ctr][output_col + 2] = limiter.limit(descale(tmp12 - odd2, 16) & RANGE_MASK);
			inptr3 += 4;
		}
	}
}
