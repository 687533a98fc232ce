package com.solvalio.pdf.blend;

import java.awt.color.ColorSpace;

/*
 * Creates a color with the saturation of the 
 * source and the hue and luminosity of the 
 * backdrop color. 
 * B(Cb, Cs) = SetLum(SetSat(Cb, Sat(Cs)), Lum(Cb)) 
 *
 */
public class SaturationBlend extends NonSeparableBlend {
	/* (non-Javadoc)
	 * @see com.solvalio.pdf.blend.BlendMode#blendRgb(float[], float[], float[])
	 */
	public void blendRgb(float[] src, float[] dst, float[] result) {
		// Starts from the backdrop, takes the source saturation, then restores the backdrop
		// luminosity. The luminosity is read after result is overwritten, so dst must not be the
		// same array as result.
		result[0] = dst[0];
		result[1] = dst[1];
		result[2] = dst[2];
		// src must not be result either: its saturation is read after result was overwritten with
		// dst.
		setSaturation(result, getSaturation(src));
		setLuminosity(result, getLuminosity(dst));
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.blend.BlendMode#blend(float[], float[], float[], int, java.awt.color.ColorSpace, java.awt.color.ColorSpace)
	 */
	public void blend(float[] src, float[] dst, float[] result, int nc, ColorSpace srcCS, ColorSpace dstCS) {
		// toRGB returns new arrays, so src and dst are left unchanged and the work is done on
		// dstRgb.
		float[] dstRgb = dstCS.toRGB(dst);
		float[] srcRgb = srcCS.toRGB(src);
		// The luminosity is captured before setSaturation changes dstRgb, because that call can
		// shift it.
		float lum = getLuminosity(dstRgb);
		setSaturation(dstRgb, getSaturation(srcRgb));
		setLuminosity(dstRgb, lum);
		// result receives components of dstCS, not RGB.
		dstRgb = dstCS.fromRGB(dstRgb);
		// Up to dstRgb.length elements of result are overwritten, whatever nc is.
		System.arraycopy(dstRgb, 0, result, 0, dstRgb.length);
	}
}
