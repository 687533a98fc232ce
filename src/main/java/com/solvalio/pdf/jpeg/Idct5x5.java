/*
 * Turns a 5x5 block of unsigned sample bytes into coefficients in an 8x8 int block using two
 * separable passes. Pass 1 transforms each sample row into the first five entries of its block
 * row. Pass 2 transforms the first five columns in place, so only the top-left 5x5 entries can
 * become nonzero.
 */
package com.solvalio.pdf.jpeg;

import java.util.Arrays;

/**
 * Integer DCT over a 5x5 block of samples, producing scaled coefficients
 * in an 8x8 block.
 *
 */
public class Idct5x5 implements IdctMethod {
	/**  Shared instance. */
	public final static Idct5x5 INSTANCE = new Idct5x5();

	@Override
	public void idct(int[] coef_block, SampleBuffers.RowBuffer output_buf, int output_row, int output_col) {
		// All 64 entries are cleared first because the passes write only the 5x5 corner, so
		// coef_block must hold at least 64 ints.
		Arrays.fill(coef_block, 0, 64, 0);

		/* Pass 1: process the 5 sample rows. */
		int rowptr = 0;
		for (int ctr = 0; ctr < 5; ctr++) {
			byte[] elemptr = output_buf.rows[output_row + ctr];
			int tmp0 = (elemptr[output_col + 0] & 0xFF) + (elemptr[output_col + 4] & 0xFF);
			int tmp1 = (elemptr[output_col + 1] & 0xFF) + (elemptr[output_col + 3] & 0xFF);
			int tmp2 = elemptr[output_col + 2] & 0xFF;
			// The shift binds after the sums, so the DC term is the five samples minus five center
			// samples, shifted left by 3. A row of five center samples C gives tmp0 = tmp1 = 2C
			// and tmp2 = C, so this term and every other output of the row come out zero.
			int tmp10 = tmp0 + tmp1;
			int tmp11 = tmp0 - tmp1;
			int diff0 = (elemptr[output_col + 0] & 0xFF) - (elemptr[output_col + 4] & 0xFF);
			int diff1 = (elemptr[output_col + 1] & 0xFF) - (elemptr[output_col + 3] & 0xFF);

			/* Even part */
			coef_block[rowptr + 0] = tmp10 + tmp2 - 5 * JpegConstants.CENTER_SAMPLE << 3;
			int z1 = tmp11 * BlockIdct.fix(0.790569415);
			int z2 = (tmp10 - (tmp2 << 2)) * BlockIdct.fix(0.353553391);
			coef_block[rowptr + 2] = DctTables.descale(z1 + z2, 10);
			coef_block[rowptr + 4] = DctTables.descale(z1 - z2, 10);

			/* Odd part */
			int z3 = (diff0 + diff1) * BlockIdct.fix(0.831253876);
			coef_block[rowptr + 1] = DctTables.descale(z3 + diff0 * BlockIdct.fix(0.513743148), 10);
			coef_block[rowptr + 3] = DctTables.descale(z3 - diff1 * BlockIdct.fix(2.176250899), 10);

			rowptr += 8;
		}

		/* Pass 2: process the 5 columns. */
		int colptr = 0;
		for (int ctr = 0; ctr < 5; ctr++) {
			// Rows 0 and 4 (offset 32) are paired, and so are rows 1 and 3, mirroring pass 1.
			// Every input is read into locals before this column's entries are overwritten.
			int tmp0 = coef_block[colptr + 0] + coef_block[colptr + 32];
			int tmp1 = coef_block[colptr + 8] + coef_block[colptr + 24];
			int tmp2 = coef_block[colptr + 16];
			int tmp10 = tmp0 + tmp1;
			int tmp11 = tmp0 - tmp1;
			int diff0 = coef_block[colptr + 0] - coef_block[colptr + 32];
			int diff1 = coef_block[colptr + 8] - coef_block[colptr + 24];

			/* Even part */
			coef_block[colptr + 0] = DctTables.descale((tmp10 + tmp2) * BlockIdct.fix(1.28), 15);
			int z1 = tmp11 * BlockIdct.fix(1.011928851);
			int z2 = (tmp10 - (tmp2 << 2)) * BlockIdct.fix(0.45254834);
			coef_block[colptr + 16] = DctTables.descale(z1 + z2, 15);
			coef_block[colptr + 32] = DctTables.descale(z1 - z2, 15);

			/* Odd part */
			int z3 = (diff0 + diff1) * BlockIdct.fix(1.064004961);
			coef_block[colptr + 8] = DctTables.descale(z3 + diff0 * BlockIdct.fix(0.65759123), 15);
			coef_block[colptr + 24] = DctTables.descale(z3 - diff1 * BlockIdct.fix(2.785601151), 15);

			colptr++;
		}
	}
}
