package com.solvalio.pdf.jpeg;

/**
 * Upsampler for a component that the output does not need: nothing is produced.
 */
public class NoResampler implements ComponentBuffer.Upsampler {
	/** Shared instance. */
	public static final NoResampler INSTANCE = new NoResampler();

	/**
	 * The output rows are left untouched and keep whatever they held before.
	 */
	@Override
	public void upsample(DecodeContext ctx, ComponentInfo compptr, SampleBuffers.RowBuffer input, int rowIndex,
			SampleBuffers.RowBuffer output) {
		// The component is not used by the colour conversion, so its samples are not expanded.
	}
}
