/*
 * Overlay blend mode, computed as hard light with source and backdrop swapped, so the backdrop
 * decides the branch: a backdrop of 0.25 with a source of 0.6 gives 2 × 0.6 × 0.25 = 0.3.
 */
package com.solvalio.pdf.blend;

import java.awt.color.ColorSpace;

public class OverlayBlend extends BlendMode {
	@Override
	public void blendRgb(float[] src, float[] dst, float[] result) {

		result[0] = HardLightBlend.blendChannel(src[0], dst[0]);
		result[1] = HardLightBlend.blendChannel(src[1], dst[1]);
		result[2] = HardLightBlend.blendChannel(src[2], dst[2]);

	}

	@Override
	public void blend(float[] src, float[] dst, float[] result, int count, ColorSpace srcCS, ColorSpace dstCS) {
		for (int i = 0; i < count; i++) {
			result[i] = HardLightBlend.blendChannel(src[i], dst[i]);
		}
	}
}
