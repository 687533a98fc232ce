package com.solvalio.pdf.blend;

import java.awt.color.ColorSpace;

/*
 *  Brightens the backdrop color to reflect the source 
 *  color. No change if the source color is black. 
 *  B(Cb, Cs) = if(Cs >= 1) 
 *                 1 
 *               else 
 *                 min(1, Cb/(1 - Cs)) 
 */
public class ColorDodgeBlend extends BlendMode {
	/**
	 * A source of 1 or more gives 1, which also avoids dividing by zero. Example: Cb 0.3, Cs 0.5
	 * gives min(1, 0.6) = 0.6.
	 */
	public void blendRgb(float[] src, float[] dst, float[] result) {
		result[0] = src[0] >= 1 ? 1 : Math.min(1, dst[0] / (1 - src[0]));
		result[1] = src[1] >= 1 ? 1 : Math.min(1, dst[1] / (1 - src[1]));
		result[2] = src[2] >= 1 ? 1 : Math.min(1, dst[2] / (1 - src[2]));
	}
	
	public void blend(float[] src, float[] dst, float[] result, int nc, ColorSpace srcCS, ColorSpace dstCS) {
		for (int i = 0; i < nc; i ++) {
			// Checks src < 1 rather than src >= 1, but gives the same result as blendRgb.
			if (src[i] < 1)
				result[i] = Math.min(1, dst[i] / (1 - src[i]));
			else
				result[i] = 1;
		}
	}
}
