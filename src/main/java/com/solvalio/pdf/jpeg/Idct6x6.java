/*
 * Reconstructs a 3-row by 6-column block of samples from the first three rows and first six
 * columns of an 8-wide coefficient array, dequantising each term with the component's dctTable.
 * Pass 1 runs a 3-point transform down each of the six columns into a workspace. Pass 2 runs a
 * 6-point transform along each workspace row and writes masked, range-limited samples to outData
 * at outRow..outRow+2 and outCol..outCol+5.
 */
package com.solvalio.pdf.jpeg;

/**
 * Reduced IDCT that produces 3 rows of 6 samples.
 *
 */
public class Idct6x6 extends BlockIdct {
	/**
	 * idct works only on its own locals, so this one instance can serve every block.
	 */
	public final static Idct6x6 INSTANCE = new Idct6x6();

	@Override
	public void idct(DecodeContext ctx, ComponentInfo component, short[] coefficients, SampleBuffers.RowBuffer outData, int outRow, int outCol) {
		RangeLimiter rl = new RangeLimiter(ctx.rangeTable);
		// Shifts the limiter so outputs are re-centred around CENTER_SAMPLE.
		rl.offset += JpegConstants.CENTER_SAMPLE;

		// Row-major 3 x 6 workspace: pass 1 writes column i at i, 6+i and 12+i, and pass 2 reads
		// one row of six at a time.
		int[] ws = new int[3 * 6];
		int inRow = 0;
		int inCol = 0;
		int outOffset = 0;
		int[] table = component.dctTable.values;

		/* Pass 1: 3-point transform down each of the 6 columns */
		for(int i = 0; i < 6; i++, inCol++, outOffset++){
			int tmp0 = dequant(coefficients[inRow + 0], table[inCol + 0]) << 13;
			tmp0 += 1024;

			int tmp2 = dequant(coefficients[inRow + 16], table[inCol + 16]);
			int p = multiply(tmp2, fix(0.707106781));
			int tmp10 = tmp0 + p;
			int tmp12 = tmp0 - p - p;

			tmp2 = dequant(coefficients[inRow + 8], table[inCol + 8]);
			p = multiply(tmp2, fix(1.224744871));
			ws[outOffset + 0] = descale(tmp10 + p, 11);
			ws[outOffset + 12] = descale(tmp10 - p, 11);

			ws[outOffset + 6] = descale(tmp12, 11);

			inRow++;
		}

		/* Pass 2: 6-point transform along each of the 3 rows */
		inRow = 0;

		// Each output row pairs columns 0/5, 1/4 and 2/3: the two columns of a pair share an even
		// term and take the odd term with opposite signs.
		for(int i = 0; i < 3; i++){
			/* Even part */

			int t0 = (ws[inRow + 0] + 16) << 13;
			int p = multiply(ws[inRow + 4], fix(0.707106781));
			int t1 = t0 + p;
			int t2 = t0 - p - p;
			p = multiply(ws[inRow + 2], fix(1.224744871));
			int t3 = t1 + p;
			int t4 = t1 - p;

            /* Odd part */

			int z1 = ws[inRow + 1];
			int z2 = ws[inRow + 3];
			int z3 = ws[inRow + 5];
			int common = multiply(z1 + z3, fix(0.366025404));
			int t0o = common + ((z1 + z2) << 13);
			int t2o = common + ((z3 - z2) << 13);
			int t1o = (z1 - z2 - z3) << 13;

			/* Final output stage */
			outData.rows[outRow + i][outCol + 0] = rl.limit(descale(t3 + t0o, 18) & MASK);
			outData.rows[outRow + i][outCol + 5] = rl.limit(descale(t3 - t0o, 18) & MASK);
			outData.rows[outRow + i][outCol + 1] = rl.limit(descale(t2 + t1o, 18) & MASK);
			outData.rows[outRow + i][outCol + 4] = rl.limit(descale(t2 - t1o, 18) & MASK);
			outData.rows[outRow + i][outCol + 2] = rl.limit(descale(t4 + t2o, 18) & MASK);
			outData.rows[outRow + i][outCol + 3] = rl.limit(descale(t4 - t2o, 18) & MASK);

			inRow += 6;
		}
	}
}
