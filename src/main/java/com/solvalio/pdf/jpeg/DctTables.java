package com.solvalio.pdf.jpeg;

/**
 * Fixed-point helpers of the DCTs and the tables they use.
 */
public final class DctTables {
	/** Index of the zero entry of a range-limit table. */
	public static final int RANGE_BASE = 256;

	private DctTables() {
	}

	/** Right shift by n bits with rounding. */
	public static int descale(int x, int n) {
		// n must be at least 1. Example: descale(5, 1) = (5 + 1) >> 1 = 3.
		return (x + (1 << (n - 1))) >> n;
	}

	/**
	 * Builds the range-limit table for 8-bit samples: indexed from RANGE_BASE, values below 0
	 * give 0, values from 0 to 255 give themselves, higher values give 255, and the wrapped-around
	 * masked values (the top of the table) give 0 or the low samples again.
	 */
	public static byte[] buildRangeTable() {
		int max = 255;
		int center = JpegConstants.CENTER_SAMPLE;
		// Below base the entries stay 0, for negative inputs.
		byte[] table = new byte[5 * (max + 1) + center];
		int base = max + 1;
		// table[0 .. base-1] stays 0 (negative inputs)
		for (int i = 0; i <= max; i++) {
			table[base + i] = (byte) i;
		}
		int b2 = base + center;
		for (int i = center; i < 2 * (max + 1); i++) {
			table[b2 + i] = (byte) max;
		}
		// the next 2*(max+1)-center entries stay 0
		System.arraycopy(table, base, table, b2 + 4 * (max + 1) - center, center);
		return table;
	}

	/** A quantization table as used by the inverse DCTs: one multiplier per coefficient. */
	public static class QuantTable {
		/**
		 * DCT_BLOCK_SIZE multipliers, one per coefficient.
		 */
		public int[] values = new int[JpegConstants2.DCT_BLOCK_SIZE];
	}
}
