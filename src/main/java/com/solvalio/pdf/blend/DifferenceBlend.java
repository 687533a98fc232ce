package com.solvalio.pdf.blend;

import java.awt.color.ColorSpace;

public class DifferenceBlend extends BlendMode {
	/**
	 * Blend the source and background RGB colors
	 * @param src the source color components
	 * @param dst the background color components
	 * @param rgb receives the blended color
	 */
	@Override
	public void blendRgb(float[] src, float[] dst, float[] rgb) {
		// The absolute difference makes the order irrelevant; for example, 0.2 and 0.7 give 0.5.
		rgb[0] = Math.abs(dst[0] - src[0]);
		rgb[1] = Math.abs(dst[1] - src[1]);
		rgb[2] = Math.abs(dst[2] - src[2]);
	}

	@Override
	public void blend(float[] src, float[] dst, float[] rgb,
			int numColorComponents, ColorSpace cs, ColorSpace dstCS) {
		// The same rule applies to each of the first numColorComponents entries; the color spaces
		// are not consulted.
		for (int x = 0; x < numColorComponents; ++x) {
			rgb[x] = Math.abs(dst[x] - src[x]);
		}
	}
}
