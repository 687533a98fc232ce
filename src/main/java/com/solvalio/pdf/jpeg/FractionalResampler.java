package com.solvalio.pdf.jpeg;

/**
 * Upsampler for integral sampling ratios: each sample is repeated hExpand times across and the
 * row vExpand times down, where the ratios are the largest sampling factors over the
 * component's own.
 */
public class FractionalResampler implements ComponentBuffer.Upsampler {
	/** Shared instance. */
	public static final FractionalResampler INSTANCE = new FractionalResampler();

	@Override
	public void upsample(DecodeContext ctx, ComponentInfo compptr, SampleBuffers.RowBuffer input, int rowIndex,
			SampleBuffers.RowBuffer output) {
		// h and v are the sampling factors scaled by the DCT size over the smallest one. For
		// example, hSamp 1, dctHScaledSize 8 and minimum 8 give h = 1, so maxHSampFactor 2 gives
		// hExpand 2.
		int h = compptr.hSamp * compptr.dctHScaledSize / ctx.minDctHScaledSize;
		int v = compptr.vSamp * compptr.dctVScaledSize / ctx.minDctVScaledSize;
		int hExpand = ctx.maxHSampFactor / h;
		int vExpand = ctx.maxVSampFactor / v;

		int inRow = rowIndex;
		// Each pass reads one input row and fills vExpand output rows, so maxVSampFactor / vExpand
		// input rows are read from rowIndex on.
		for (int outRow = 0; outRow < ctx.maxVSampFactor; outRow += vExpand, inRow++) {
			byte[] in = input.rows[inRow];
			byte[] out = output.rows[outRow];
			// Output stops at the image width even when the row buffer is wider.
			int limit = Math.min(out.length, ctx.outputWidth);
			for (int inCol = 0, outCol = 0; outCol < limit; inCol++) {
				byte value = in[inCol];
				for (int k = 0; k < hExpand && outCol < out.length; k++) {
					out[outCol++] = value;
				}
			}
			// Later rows of the group are copies of the one just filled, cut short when the buffer
			// ends.
			for (int k = 1; k < vExpand && outRow + k < ctx.maxVSampFactor; k++) {
				System.arraycopy(out, 0, output.rows[outRow + k], 0, Math.min(out.length, output.rows[outRow + k].length));
			}
		}
	}
}
