package com.solvalio.pdf.jpeg;

/**
 * Turns rows of upsampled component samples into interleaved output rows.
 */
public interface ColorConverter {
	/**
	 * Converts rows.
	 *
	 * @param ctx       the decoding state (component count, output width)
	 * @param input     upsampled rows of each component
	 * @param inputRow  first row to take from each component
	 * @param output    output rows, numComponents samples per pixel
	 * @param outputRow first output row to fill
	 * @param numRows   number of rows to convert
	 */
	void convert(DecodeContext ctx, SampleBuffers.BufferSet input, int inputRow, byte[][] output, int outputRow,
			int numRows);

	/**
	 * Interleaves the components as they are (no colour space change): pixel x of output row r
	 * holds component c at x * numComponents + c.
	 */
	ColorConverter INTERLEAVE = new ColorConverter() {
		@Override
		public void convert(DecodeContext ctx, SampleBuffers.BufferSet input, int inputRow, byte[][] output,
				int outputRow, int numRows) {
			int nc = ctx.numComponents;
			for (int r = 0; r < numRows; r++) {
				// Output rows outputRow to outputRow + numRows - 1 must exist.
				byte[] out = output[outputRow + r];
				for (int c = 0; c < nc; c++) {
					// Each component row must hold at least outputWidth samples, already
					// upsampled.
					byte[] in = input.rowBuffers[c].rows[inputRow + r];
					// Example with nc = 3: component 1 of pixel 2 goes to index 7. An output row
					// needs outputWidth * nc bytes.
					for (int x = 0, o = c; x < ctx.outputWidth; x++, o += nc) {
						out[o] = in[x];
					}
				}
			}
		}
	};
}
