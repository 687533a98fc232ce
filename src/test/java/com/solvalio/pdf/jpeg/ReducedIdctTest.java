package com.solvalio.pdf.jpeg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The reduced inverse DCTs of the JPEG decoder: a block with only a DC coefficient gives a flat
 * block, level-shifted by 128 and clamped to the sample range.
 */
class ReducedIdctTest {

	private static ComponentInfo component(int dcMultiplier) {
		ComponentInfo c = new ComponentInfo();
		c.dctTable = new DctTables.QuantTable();
		Arrays.fill(c.dctTable.values, 1);
		// Only the DC multiplier varies between tests. All the others are 1.
		c.dctTable.values[0] = dcMultiplier;
		return c;
	}

	@Test
	void dcOnlyBlockGivesFlatSixBySixOutput() {
		short[] coef = new short[64];
		coef[0] = 80; // DC 80 -> 80 / 8 = 10 above the centre
		SampleBuffers.RowBuffer out = new SampleBuffers.RowBuffer(3, 6);
		Idct6x6.INSTANCE.idct(new DecodeContext(), component(1), coef, out, 0, 0);
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 6; c++) {
				// 128 + 10: the level shift plus the DC offset, the same in every cell.
				assertEquals(138, out.rows[r][c] & 0xff, "row " + r + " col " + c);
			}
		}
	}

	@Test
	void oneByOneUsesTheQuantizationMultiplier() {
		short[] coef = new short[64];
		coef[0] = 20;
		SampleBuffers.RowBuffer out = new SampleBuffers.RowBuffer(1, 1);
		Idct1x1.INSTANCE.idct(new DecodeContext(), component(4), coef, out, 0, 0);
		// 20 * 4 = 80, descaled by 8 with rounding -> 10
		assertEquals(138, out.rows[0][0] & 0xff);
	}

	@Test
	void outOfRangeValuesAreClamped() {
		short[] high = new short[64];
		high[0] = 2000; // 250 above the centre
		SampleBuffers.RowBuffer out = new SampleBuffers.RowBuffer(1, 1);
		Idct1x1.INSTANCE.idct(new DecodeContext(), component(1), high, out, 0, 0);
		// 128 + 250 = 378 is clamped to 255. Below, 128 - 250 is clamped to 0.
		assertEquals(255, out.rows[0][0] & 0xff);

		short[] low = new short[64];
		low[0] = -2000;
		// out is reused, and this call overwrites the same sample.
		Idct1x1.INSTANCE.idct(new DecodeContext(), component(1), low, out, 0, 0);
		assertEquals(0, out.rows[0][0] & 0xff);
	}
}
