package com.solvalio.pdf.blend;

import java.awt.color.ColorSpace;

/*
 *  Modifies the backdrop color. The effect is similar to 
 *  shining a diffuse spotlight on the backdrop. 
 *  B(Cb, Cs) = if(Cs <= 0.5) 
 *                 Cb - (1 - 2.Cs).Cb.(1 - Cb) 
 *               else 
 *                 Cb + (2.Cs - 1).(D(Cb) - Cb) 
 *              where 
 *                 D(Cb) = if(Cb <= 0.25) 
 *                            ((16.Cb - 12).Cb + 4).Cb 
 *                          else 
 *                            sqrt(Cb)
 *
 */
public class SoftLightBlend extends BlendMode {

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.blend.BlendMode#blendRgb(float[], float[], float[])
	 */
	public void blendRgb(float[] src, float[] dst, float[] result) {
		// Source at or below 0.5 darkens. Example: Cs 0.25, Cb 0.5 gives 0.5 - 0.5*0.5*0.5 =
		// 0.375. Above 0.5 it moves toward softLightDelta(Cb).
		result[0] = src[0] <= 0.5f ? 
				dst[0] - (1 - 2 * src[0]) * dst[0] * (1 - dst[0]) : 
					dst[0] + (2 * src[0] - 1) * (softLightDelta(dst[0]) - dst[0]);

		result[1] = src[1] <= 0.5f ? 
				dst[1] - (1 - 2 * src[1]) * dst[1] * (1 - dst[1]) : 
					dst[1] + (2 * src[1] - 1) * (softLightDelta(dst[1]) - dst[1]);

		result[2] = src[2] <= 0.5f ? 
				dst[2] - (1 - 2 * src[2]) * dst[2] * (1 - dst[2]) : 
					dst[2] + (2 * src[2] - 1) * (softLightDelta(dst[2]) - dst[2]);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.blend.BlendMode#blend(float[], float[], float[], int, java.awt.color.ColorSpace, java.awt.color.ColorSpace)
	 */
	public void blend(float[] src, float[] dst, float[] result, int nc, ColorSpace srcCS, ColorSpace dstCS) {
		// Uses the same formula as blendRgb, applied to the first nc components.
		for (int i = 0; i < nc; i ++)
			result[i] = src[i] <= 0.5f ? 
					dst[i] - (1 - 2 * src[i]) * dst[i] * (1 - dst[i]) : 
						dst[i] + (2 * src[i] - 1) * (softLightDelta(dst[i]) - dst[i]);
	}

	private float softLightDelta(float Cb) {
		// The cubic is used at or below 0.25 and sqrt above it. Example: Cb 0.25 gives 0.25 from
		// the cubic and 0.5 from sqrt, so the two branches do not meet at 0.25.
		return Cb <= 0.25 ? ((16*Cb-12)*Cb+4)*Cb : (float)Math.sqrt(Cb);
	}
}
