package com.solvalio.pdf.blend;

import java.awt.color.ColorSpace;

/*
 *  Selects the darker of the backdrop and source colors. 
 *  The backdrop is replaced with the source when Cs 
 *  is darker. 
 *  B(Cb, Cs) = min(Cb, Cs) 
 *
 */

public class DarkenBlend extends BlendMode {
	/* (non-Javadoc)
	 * @see com.solvalio.pdf.blend.BlendMode#blendRgb(float[], float[], float[])
	 */
	public void blendRgb(float[] src, float[] dst, float[] result) {
		// The result is taken per channel, so the output color can mix channels from the source
		// and from the backdrop.
		result[0] = Math.min(src[0], dst[0]);
		result[1] = Math.min(src[1], dst[1]);
		result[2] = Math.min(src[2], dst[2]);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.blend.BlendMode#blend(float[], float[], float[], int, java.awt.color.ColorSpace, java.awt.color.ColorSpace)
	 */
	public void blend(float[] src, float[] dst, float[] result, int nc, ColorSpace srcCS, ColorSpace dstCS) {
		// Only the first nc components are written; any further elements of result keep their old
		// values.
		for (int i = 0; i < nc; i ++)
			result[i] = Math.min(src[i], dst[i]);
	}
}
