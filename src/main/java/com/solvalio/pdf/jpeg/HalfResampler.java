package com.solvalio.pdf.jpeg;

/**
 * Upsampler for a component sampled at half the horizontal resolution and the full vertical
 * resolution: each sample is repeated twice across the row.
 */
public class HalfResampler implements ComponentBuffer.Upsampler {
	/** Shared instance. */
	public static final HalfResampler INSTANCE = new HalfResampler();

	@Override
	public void upsample(DecodeContext ctx, ComponentInfo compptr, SampleBuffers.RowBuffer input, int rowIndex,
			SampleBuffers.RowBuffer output) {
		// With full vertical resolution, each input row gives exactly one output row.
		for (int row = 0; row < ctx.maxVSampFactor; row++) {
			byte[] in = input.rows[rowIndex + row];
			byte[] out = output.rows[row];
			int limit = Math.min(out.length, ctx.outputWidth);
			for (int inCol = 0, outCol = 0; outCol < limit; inCol++) {
				byte value = in[inCol];
				out[outCol++] = value;
				// This check keeps the second copy inside the row when out has an odd length.
				if (outCol < out.length) {
					out[outCol++] = value;
				}
			}
		}
	}
}
