package com.solvalio.pdf.jpeg;

/**
 * Upsampler for a component sampled at half the resolution in both directions: each sample
 * becomes a 2x2 block.
 */
public class QuarterResampler implements ComponentBuffer.Upsampler {
	/** Shared instance. */
	public static final QuarterResampler INSTANCE = new QuarterResampler();

	@Override
	public void upsample(DecodeContext ctx, ComponentInfo compptr, SampleBuffers.RowBuffer input, int rowIndex,
			SampleBuffers.RowBuffer output) {
		int inRow = rowIndex;
		// Each input row fills two output rows, so outRow steps by 2 while inRow steps by 1.
		for (int outRow = 0; outRow < ctx.maxVSampFactor; outRow += 2, inRow++) {
			byte[] in = input.rows[inRow];
			byte[] out = output.rows[outRow];
			int limit = Math.min(out.length, ctx.outputWidth);
			for (int inCol = 0, outCol = 0; outCol < limit; inCol++) {
				byte value = in[inCol];
				out[outCol++] = value;
				// This check keeps the second copy inside the row when out has an odd length.
				if (outCol < out.length) {
					out[outCol++] = value;
				}
			}
			// The second row is a copy of the first, unless maxVSampFactor ends the group first.
			if (outRow + 1 < ctx.maxVSampFactor) {
				System.arraycopy(out, 0, output.rows[outRow + 1], 0, Math.min(out.length, output.rows[outRow + 1].length));
			}
		}
	}
}
