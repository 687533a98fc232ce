package com.solvalio.pdf.blend;

import java.awt.color.ColorSpace;

/*
 * Creates a color with the hue and saturation of the
 * backdrop and the luminosity of the source color.
 * B(Cb, Cs) = SetLum(Cb, Lum(Cs))
 *
 */
public class LuminosityBlend extends NonSeparableBlend {
	@Override
	public void blendRgb(float[] src, float[] dst, float[] result) {
		result[0] = dst[0];
		result[1] = dst[1];
		result[2] = dst[2];
		// Backdrop hue and saturation, with the luminosity of the source.
		setLuminosity(result, getLuminosity(src));
	}

	@Override
	public void blend(float[] src, float[] dst, float[] result, int count, ColorSpace srcCS, ColorSpace dstCS) {
		float[] dstRgb = dstCS.toRGB(dst);
		// Goes through RGB, as luminosity is defined on RGB.
		setLuminosity(dstRgb, getLuminosity(srcCS.toRGB(src)));

		float[] res = dstCS.fromRGB(dstRgb);

		System.arraycopy(res, 0, result, 0, res.length);
	}
}
