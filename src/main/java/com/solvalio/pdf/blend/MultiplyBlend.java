/*
 * Multiply blend mode: each component is the product of source and backdrop, e.g. 0.5 × 0.4 = 0.2,
 * never above either input within 0..1.
 */
package com.solvalio.pdf.blend;

import java.awt.color.ColorSpace;

public class MultiplyBlend extends BlendMode {
	@Override
	public void blendRgb(float[] src, float[] dst, float[] results) {
		results[0] = dst[0] * src[0];
		results[1] = dst[1] * src[1];
		results[2] = dst[2] * src[2];
	}

	@Override
	public void blend(float[] src, float[] dst, float[] result, int count, ColorSpace srcCS, ColorSpace dstCS) {
		for (int i = 0; i < count; i++) {
			result[i] = dst[i] * src[i];
		}
	}

}
