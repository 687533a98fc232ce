package com.solvalio.pdf.jpeg;

/**
 * Upsampler that performs a simple row-by-row copy of component data.
 * Used when no resampling is required.
 *
 */
public class CopyUpsampler implements ComponentBuffer.Upsampler {
	/**  Shared instance. */
	public static final CopyUpsampler INSTANCE = new CopyUpsampler();

	@Override
	public void upsample(DecodeContext ctx, ComponentInfo compptr, SampleBuffers.RowBuffer input_buf,
			int in_row_group_ctr, SampleBuffers.RowBuffer output_buf) {
		// Copies maxVSampFactor rows, starting at the given input row, at exactly the output
		// width.
		for (int row = 0; row < ctx.maxVSampFactor; row++) {
			System.arraycopy(input_buf.rows[in_row_group_ctr + row], 0, output_buf.rows[row], 0, ctx.outputWidth);
		}
	}
}
