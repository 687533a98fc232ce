/*
 * Turns a block of 14 rows of 7 unsigned sample bytes into coefficients in an 8x8 int block using
 * two separable passes. Pass 1 transforms each sample row into seven entries: the first eight rows
 * land in coef_block and the last six in a local workspace. Pass 2 folds each of the seven columns
 * by pairing row r with row 13 - r, and writes eight results down that column of coef_block.
 */
package com.solvalio.pdf.jpeg;

import java.util.Arrays;

/**
 * Integer DCT over a block of 14 sample rows of 7 samples each,
 * producing scaled coefficients in an 8x8 block.
 *
 */
public class SlowIdct implements IdctMethod {
	/**  Shared instance. */
	public final static SlowIdct INSTANCE = new SlowIdct();

	/**
	 * Transforms the sample block starting at the given column.
	 *
	 * @param coef_block destination coefficient block
	 * @param output_buf source sample rows
	 * @param output_row first sample row
	 * @param output_col first sample column
	 */
	@Override
	public void idct(int[] coef_block, SampleBuffers.RowBuffer output_buf, int output_row, int output_col) {
		// Holds six rows of eight ints for sample rows 8 to 13. It is allocated per call, so the
		// shared instance keeps no state between calls.
		int[] workspace = new int[48];
		// Entry 7 of each row is never written, so clearing keeps it zero; coef_block needs at
		// least 64 entries.
		Arrays.fill(coef_block, 0, 64, 0);
		int dataptr = 0;
		int[] data = coef_block;
		// ctr counts sample rows. output_buf must supply rows output_row through output_row + 13,
		// each reaching at least output_col + 6.
		int ctr = 0;

		/* Pass 1: process the 14 sample rows; rows 8..13 go to the workspace. */
		while (true) {
			byte[] elemptr = output_buf.rows[output_row + ctr];
			int tmp0 = (elemptr[output_col + 0] & 0xFF) + (elemptr[output_col + 6] & 0xFF);
			int tmp1 = (elemptr[output_col + 1] & 0xFF) + (elemptr[output_col + 5] & 0xFF);
			int tmp2 = (elemptr[output_col + 2] & 0xFF) + (elemptr[output_col + 4] & 0xFF);
			int tmp3 = elemptr[output_col + 3] & 0xFF;
			int tmp10 = (elemptr[output_col + 0] & 0xFF) - (elemptr[output_col + 6] & 0xFF);
			int tmp11 = (elemptr[output_col + 1] & 0xFF) - (elemptr[output_col + 5] & 0xFF);
			int tmp12 = (elemptr[output_col + 2] & 0xFF) - (elemptr[output_col + 4] & 0xFF);

			/* Even part */
			int z1 = tmp0 + tmp2;
			// The shift binds after the sums: the seven samples minus seven center samples,
			// shifted left by 2. A row of seven center samples C gives tmp0 = tmp1 = tmp2 = 2C and
			// tmp3 = C, so this term is zero, and so is every difference and weighted term below.
			data[dataptr + 0] = z1 + tmp1 + tmp3 - 7 * JpegConstants.CENTER_SAMPLE << 2;
			int tmp3x2 = tmp3 + tmp3;
			int z2 = (z1 - tmp3x2 - tmp3x2) * BlockIdct.fix(0.353553391);
			int z3 = (tmp0 - tmp2) * BlockIdct.fix(0.920609002);
			int z4 = (tmp1 - tmp2) * BlockIdct.fix(0.314692123);
			data[dataptr + 2] = DctTables.descale(z2 + z3 + z4, 11);
			int z5 = z2 - z3;
			int z6 = (tmp0 - tmp1) * BlockIdct.fix(0.881747734);
			data[dataptr + 4] = DctTables.descale(z6 + z4 - (tmp1 - tmp3x2) * BlockIdct.fix(0.707106781), 11);
			data[dataptr + 6] = DctTables.descale(z5 + z6, 11);

			/* Odd part */
			int odd1 = (tmp10 + tmp11) * BlockIdct.fix(0.935414347);
			int odd2 = (tmp10 - tmp11) * BlockIdct.fix(0.170262339);
			int odd3 = odd1 - odd2;
			int odd4 = odd1 + odd2;
			int odd5 = (tmp11 + tmp12) * -BlockIdct.fix(1.378756276);
			int out3 = odd4 + odd5;
			int odd6 = (tmp10 + tmp12) * BlockIdct.fix(0.613604268);
			int out1 = odd3 + odd6;
			int out5 = odd5 + (odd6 + tmp12 * BlockIdct.fix(1.870828693));
			data[dataptr + 1] = DctTables.descale(out1, 11);
			data[dataptr + 3] = DctTables.descale(out3, 11);
			data[dataptr + 5] = DctTables.descale(out5, 11);

			ctr++;
			// After the eighth row (ctr becomes 8), output switches to the workspace at offset 0,
			// so rows 8 to 13 land at offsets 0, 8, ..., 40. After the fourteenth row the loop
			// ends without advancing.
			if (ctr == 8) {
				data = workspace;
				dataptr = 0;
			} else if (ctr == 14) {
				break;
			} else {
				dataptr += 8;
			}
		}

		/* Pass 2: process the 7 columns; rows 8..13 are read from the workspace. */
		dataptr = 0;
		int wsptr = 0;
		for (int col = 0; col < 7; col++) {
			// Workspace offset 40 is sample row 13, so each pair is rows r and 13 - r: 0/13, 1/12,
			// 2/11, 3/10, 4/9 and 5/8. Rows 6 and 7 both sit in coef_block at offsets 48 and 56.
			int tmp0 = coef_block[dataptr + 0] + workspace[wsptr + 40];
			int tmp1 = coef_block[dataptr + 8] + workspace[wsptr + 32];
			int tmp2 = coef_block[dataptr + 16] + workspace[wsptr + 24];
			int tmp3 = coef_block[dataptr + 24] + workspace[wsptr + 16];
			int tmp4 = coef_block[dataptr + 32] + workspace[wsptr + 8];
			int tmp5 = coef_block[dataptr + 40] + workspace[wsptr + 0];
			int tmp6 = coef_block[dataptr + 48] + coef_block[dataptr + 56];
			int tmp10 = tmp0 + tmp6;
			int tmp14 = tmp0 - tmp6;
			int tmp11 = tmp1 + tmp5;
			int tmp15 = tmp1 - tmp5;
			int tmp12 = tmp2 + tmp4;
			int tmp16 = tmp2 - tmp4;
			// All sums and differences are taken before the first write, so the column can be
			// overwritten in place. The results fill all eight rows, at offsets 0 through 56.
			int diff0 = coef_block[dataptr + 0] - workspace[wsptr + 40];
			int diff1 = coef_block[dataptr + 8] - workspace[wsptr + 32];
			int diff2 = coef_block[dataptr + 16] - workspace[wsptr + 24];
			int diff3 = coef_block[dataptr + 24] - workspace[wsptr + 16];
			int diff4 = coef_block[dataptr + 32] - workspace[wsptr + 8];
			int diff5 = coef_block[dataptr + 40] - workspace[wsptr + 0];
			int diff6 = coef_block[dataptr + 48] - coef_block[dataptr + 56];

			/* Even part */
			coef_block[dataptr + 0] = DctTables.descale((tmp10 + tmp11 + tmp12 + tmp3) * BlockIdct.fix(0.653061224), 15);
			int tmp3x2 = tmp3 + tmp3;
			coef_block[dataptr + 32] = DctTables.descale((tmp10 - tmp3x2) * BlockIdct.fix(0.832106052)
					+ (tmp11 - tmp3x2) * BlockIdct.fix(0.205513223)
					- (tmp12 - tmp3x2) * BlockIdct.fix(0.575835255), 15);
			int z1 = (tmp14 + tmp15) * BlockIdct.fix(0.72207457);
			coef_block[dataptr + 16] = DctTables.descale(z1 + tmp14 * BlockIdct.fix(0.178337691)
					+ tmp16 * BlockIdct.fix(0.400721155), 15);
			coef_block[dataptr + 48] = DctTables.descale(z1 - tmp15 * BlockIdct.fix(1.122795725)
					- tmp16 * BlockIdct.fix(0.900412262), 15);

			/* Odd part */
			int sum12 = diff1 + diff2;
			int diff54 = diff5 - diff4;
			coef_block[dataptr + 56] = DctTables.descale((diff0 - sum12 + diff3 - diff54 - diff6)
					* BlockIdct.fix(0.653061224), 15);
			int z3 = diff3 * BlockIdct.fix(0.653061224);
			int z4 = sum12 * -BlockIdct.fix(0.103406812) + (diff54 * BlockIdct.fix(0.917760839) - z3);
			int z5 = (diff0 + diff2) * BlockIdct.fix(0.78200741) + (diff4 + diff6) * BlockIdct.fix(0.491367823);
			coef_block[dataptr + 40] = DctTables.descale(z4 + z5 - diff2 * BlockIdct.fix(1.550341076)
					+ diff4 * BlockIdct.fix(0.731428202), 15);
			int z6 = (diff0 + diff1) * BlockIdct.fix(0.871740478) + (diff5 - diff6) * BlockIdct.fix(0.305035186);
			coef_block[dataptr + 24] = DctTables.descale(z4 + z6 - diff1 * BlockIdct.fix(0.276965844)
					- diff5 * BlockIdct.fix(2.004803435), 15);
			coef_block[dataptr + 8] = DctTables.descale(z5 + z6 + z3 - diff0 * BlockIdct.fix(0.735987049)
					- diff6 * BlockIdct.fix(0.082925825), 15);

			// Both indices advance one column, and the workspace uses the same column index as
			// coef_block.
			dataptr++;
			wsptr++;
		}
	}
}
