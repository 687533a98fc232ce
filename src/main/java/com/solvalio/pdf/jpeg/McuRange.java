package com.solvalio.pdf.jpeg;

/**
 * Position of the MCU decoding inside the current row of MCUs (an iMCU row), and the coefficient
 * blocks of the MCU being decoded. The position is kept when decoding suspends, so it resumes
 * where it stopped.
 */
public class McuRange {
	/** First MCU row (within the iMCU row) still to decode. */
	public int startRow;
	/** Number of MCU rows in the iMCU row. */
	public int endRow;
	/** First MCU column still to decode in startRow. */
	public int startCol;
	/** The blocks of one MCU. */
	public BlockState[] blockStates;

	public McuRange(int blocksPerMcu) {
		blockStates = new BlockState[blocksPerMcu];
		for (int i = 0; i < blocksPerMcu; i++) {
			blockStates[i] = new BlockState();
		}
	}

	/**
	 * Starts the next iMCU row: one MCU row when the scan has several components, else the
	 * component's vertical sampling factor, or the blocks left in its last row at the bottom.
	 */
	public void nextRow(DecodeContext ctx) {
		// A scan with several components decodes one MCU row per iMCU row.
		if (ctx.componentCount > 1) {
			endRow = 1;
		} else if (ctx.mcuRowIndex < ctx.mcuRows - 1) {
			endRow = ctx.components[0].vSamp;
		} else {
			// The bottom iMCU row can hold fewer block rows than vSamp.
			endRow = ctx.components[0].lastMcuHeight;
		}
		// This resets the position to the first MCU. A resumed row keeps startRow and startCol,
		// because this runs only when a new row starts.
		startCol = 0;
		startRow = 0;
	}

	/** The coefficients of one block of the MCU. */
	public static class BlockState {
		public final short[] coefficients = new short[JpegConstants2.DCT_BLOCK_SIZE];

		/** Clears the coefficients before the block is decoded. */
		public void reset() {
			// Blocks are reused for every MCU, so the previous coefficients must be cleared.
			java.util.Arrays.fill(coefficients, (short) 0);
		}
	}
}
