package com.solvalio.pdf.blend;

import java.awt.color.ColorSpace;

/*
 *  Darkens the backdrop color to reflect the 
 *  source color. No change if the source color 
 *  is 1 
 *  B(Cb,Cs) = if(Cs = 0) 
 *                0 
 *              else 
 *                1 - min(1, (1 - Cb)/Cs)
 */

public class ColorBurnBlend extends BlendMode {
	/**
	 * A zero source gives 0. Example: Cb 0.5, Cs 0.25 gives 1 - min(1, 0.5/0.25) = 0. A source of
	 * 1 leaves Cb unchanged.
	 */
	public void blendRgb(float[] src, float[] dst, float[] result) {
		result[0] = src[0] == 0 ? 0 : 1 - Math.min(1, (1-dst[0]) / src[0]);
		result[1] = src[1] == 0 ? 0 : 1 - Math.min(1, (1-dst[1]) / src[1]);
		result[2] = src[2] == 0 ? 0 : 1 - Math.min(1, (1-dst[2]) / src[2]);		
	}
	
	public void blend(float[] src, float[] dst, float[] result, int nc, ColorSpace srcCS, ColorSpace dstCS) {
		for (int i = 0; i < nc; i ++) {
			if (src[i] == 0)
				result[i] = 0;
			else
				result[i] = 1 - Math.min(1, (1 - dst[i]) / src[i]);
		}
	}
}
