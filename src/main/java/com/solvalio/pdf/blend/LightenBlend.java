package com.solvalio.pdf.blend;

import java.awt.color.ColorSpace;

/*
 *  Selects the lighter of the backdrop and source color. 
 *  The backdrop is replaced with the source when Cs 
 *  is lighter. 
 *  B(Cb, Cs) = max(Cb, Cs) 
 *
 */
public class LightenBlend extends BlendMode {
	/* (non-Javadoc)
	 * @see com.solvalio.pdf.blend.BlendMode#blendRgb(float[], float[], float[])
	 */
	public void blendRgb(float[] src, float[] dst, float[] result) {
		// A per-channel maximum, the mirror image of the darken blend.
		result[0] = Math.max(src[0], dst[0]);
		result[1] = Math.max(src[1], dst[1]);
		result[2] = Math.max(src[2], dst[2]);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.blend.BlendMode#blend(float[], float[], float[], int, java.awt.color.ColorSpace, java.awt.color.ColorSpace)
	 */
	public void blend(float[] src, float[] dst, float[] result, int nc, ColorSpace srcCS, ColorSpace dstCS) {
		// Only the first nc components are written.
		for (int i = 0; i < nc; i ++)
			result[i] = Math.max(src[i], dst[i]);
	}
}
