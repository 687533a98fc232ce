package com.solvalio.pdf.blend;

import java.awt.color.ColorSpace;

abstract public class BlendMode {
	abstract public void blend(float[] src, float[] dst, float[] result, int nc, ColorSpace srcCS, ColorSpace dstCS);
	abstract public void blendRgb(float[] src, float[] dst, float[] result);

	/**
	 * Flips the first four components with 1 - x, blends, then flips src and dst back so the
	 * caller sees them unchanged, and flips the result. All three arrays must hold at least four
	 * elements, whatever nc is.
	 */
	public void blendInverted(float[] src, float[] dst, float[] result, int nc, ColorSpace srcCS, ColorSpace dstCS) {
		// Invert the source and destination arrays in the {0,1} range so that they may blend
		src[0] = 1 - src[0];
		src[1] = 1 - src[1];
		src[2] = 1 - src[2];
		src[3] = 1 - src[3];

		dst[0] = 1 - dst[0];
		dst[1] = 1 - dst[1];
		dst[2] = 1 - dst[2];
		dst[3] = 1 - dst[3];

		// Here the inputs are inverted, so for example dst 0.2 reaches blend() as 0.8.
		blend(src, dst, result, nc, srcCS, dstCS);

		// And uninvert
		src[0] = 1 - src[0];
		src[1] = 1 - src[1];
		src[2] = 1 - src[2];
		src[3] = 1 - src[3];

		dst[0] = 1 - dst[0];
		dst[1] = 1 - dst[1];
		dst[2] = 1 - dst[2];
		dst[3] = 1 - dst[3];

		// Invert the result as well
		result[0] = 1 - result[0];
		result[1] = 1 - result[1];
		result[2] = 1 - result[2];
		result[3] = 1 - result[3];
	}
}
