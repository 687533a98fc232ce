package com.solvalio.pdf.jpeg;

/**
 * Clamps inverse-DCT outputs to the sample range through the range-limit table of a
 * DecodeContext. The offset starts at the table's zero entry; callers add the centre sample to
 * undo the level shift.
 */
public class RangeLimiter {
	private final byte[] table;
	public int offset;

	public RangeLimiter(byte[] table) {
		this.table = table;
		this.offset = DctTables.RANGE_BASE;
	}

	/** The clamped sample for a masked value. */
	public byte limit(int value) {
		// offset + value must lie inside the table; an index outside it throws
		// ArrayIndexOutOfBoundsException.
		return table[offset + value];
	}
}
