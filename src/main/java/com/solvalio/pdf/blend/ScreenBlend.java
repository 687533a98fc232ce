package com.solvalio.pdf.blend;

import java.awt.color.ColorSpace;

public class ScreenBlend extends BlendMode {
	/**
	 * Blend the source and background RGB colors
	 * @param src the source color components
	 * @param dst the background color components
	 * @param rgb receives the blended color
	 */
	@Override
	public void blendRgb(float[] src, float[] dst, float[] rgb) {
		// Screen: dst + src - dst*src. For example, 0.5 and 0.5 give 0.75.
		rgb[0] = dst[0] + src[0] - (dst[0] * src[0]);
		rgb[1] = dst[1] + src[1] - (dst[1] * src[1]);
		rgb[2] = dst[2] + src[2] - (dst[2] * src[2]);
	}

	@Override
	public void blend(float[] src, float[] dst, float[] rgb,
			int numColorComponents, ColorSpace cs, ColorSpace dstCS) {
		// Only the first numColorComponents entries are touched; both color spaces are ignored.
		for (int x = 0; x < numColorComponents; ++x) {
			rgb[x] = dst[x] + src[x] - (dst[x] * src[x]);
		}
	}
}
