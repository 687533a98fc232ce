package com.solvalio.pdf.blend;

import java.awt.color.ColorSpace;

/*
 *  Creates a color with the luminosity of the backdrop 
 *  and the hue and saturation of the source color. This 
 *  preserves gray levels in the backdrop. 
 * B(Cb, Cs) = SetLum(Cs, Lum(Cb)) 
 */
public class ColorBlend extends NonSeparableBlend {

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.blend.BlendMode#blendRgb(float[], float[], float[])
	 */
	public void blendRgb(float[] src, float[] dst, float[] result) {
		// Source color, with backdrop luminosity
		result[0] = src[0];
		result[1] = src[1];
		result[2] = src[2];
		// Luminosity is read from dst before result is changed, so passing result as dst would
		// give the wrong value.
		setLuminosity(result, getLuminosity(dst));
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.blend.BlendMode#blend(float[], float[], float[], int, java.awt.color.ColorSpace, java.awt.color.ColorSpace)
	 */
	public void blend(float[] src, float[] dst, float[] result, int nc, ColorSpace srcCS, ColorSpace dstCS) {
		// Works in RGB: the source color, moved to the backdrop's luminosity, is converted back
		// into the destination space. Up to rgb.length elements of result are overwritten,
		// whatever nc is.
		float[] rgb = srcCS.toRGB(src);
		setLuminosity(rgb, getLuminosity(dstCS.toRGB(dst)));
		rgb = dstCS.fromRGB(rgb);
		System.arraycopy(rgb, 0, result, 0, rgb.length);
	}
}
