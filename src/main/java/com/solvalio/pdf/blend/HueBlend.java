/*
 * Hue blend mode: keeps the source's hue but takes saturation and luminosity from the backdrop,
 * either directly in RGB or through a color-space round trip.
 */
package com.solvalio.pdf.blend;

import java.awt.color.ColorSpace;

public class HueBlend extends NonSeparableBlend {
	@Override
	public void blendRgb(float[] src, float[] dst, float[] result) {
		result[0] = src[0];
		result[1] = src[1];
		result[2] = src[2];

		setSaturation(result, getSaturation(dst));
		setLuminosity(result, getLuminosity(dst));
	}

	@Override
	public void blend(float[] src, float[] dst, float[] result, int count, ColorSpace srcCS, ColorSpace dstCS) {
		// Components are mapped with toRGB, and the result comes back through dstCS.fromRGB,
		// writing res.length entries.
		float[] srcRgb = srcCS.toRGB(src);
		float[] dstRgb = dstCS.toRGB(dst);
		setSaturation(srcRgb, getSaturation(dstRgb));
		setLuminosity(srcRgb, getLuminosity(dstRgb));

		float[] res = dstCS.fromRGB(srcRgb);

		System.arraycopy(res, 0, result, 0, res.length);
	}
}
