package com.solvalio.pdf.blend;

import java.awt.color.ColorSpace;

/*
 *  Implements a blend mode similar to 
 *  difference, but with lower contrast. 
 *  Black as a source does not change 
 *  the destination. 
 *  B(Cs, Cb) = Cs + Cb - 2.Cs.Cb 
 */

public class ExclusionBlend extends BlendMode {
	/**
	 * Black source (0) leaves the backdrop: dst + 0 - 0 = dst. A white source inverts it: 0.3
	 * becomes 1 - 0.3 = 0.7.
	 */
	public void blendRgb(float[] src, float[] dst, float[] result) {
		result[0] = dst[0] + src[0] - 2 * dst[0]* src[0];
		result[1] = dst[1] + src[1] - 2 * dst[1]* src[1];
		result[2] = dst[2] + src[2] - 2 * dst[2]* src[2];
	}

	public void blend(float[] src, float[] dst, float[] result, int nc, ColorSpace srcCS, ColorSpace dstCS) {
		for (int i = 0; i < nc; i ++) {
			result[i] = dst[i] + src[i] - 2 * dst[i] * src[i];
		}
	}
}
