package com.solvalio.pdf.blend;

import java.awt.color.ColorSpace;

public class HardLightBlend extends BlendMode {
	@Override
	public void blendRgb(float[] src, float[] dst, float[] result) {
		result[0] = blendChannel(dst[0], src[0]);
		result[1] = blendChannel(dst[1], src[1]);
		result[2] = blendChannel(dst[2], src[2]);
	}

	@Override
	public void blend(float[] src, float[] dst, float[] result, int count, ColorSpace srcCS, ColorSpace dstCS) {
		// Separable mode: each channel is worked out on its own, in any color space.
		for (int i = 0; i < count; i++) {
			result[i] = blendChannel(dst[i], src[i]);
		}
	}

	/**
	 * Applies the hard light formula to a single channel: multiply when the
	 * source channel is at most one half, screen otherwise.
	 */
	public static float blendChannel(float dstChannel, float srcChannel) {
		if (srcChannel <= .5f) {
			return 2 * dstChannel * srcChannel;
		}
		// Screen with 2*src-1; for example dst=0.4 and src=0.75 give x=0.5 and 0.4+0.5-0.2=0.7.
		float x = 2 * srcChannel - 1;
		return dstChannel + x - dstChannel * x;
	}
}
