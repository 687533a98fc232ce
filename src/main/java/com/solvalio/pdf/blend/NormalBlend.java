/*
 * Normal blend mode: the result is the source color unchanged; BlendState.getComposite drops a
 * lone NormalBlend before building a composite.
 */
package com.solvalio.pdf.blend;

import java.awt.color.ColorSpace;

public class NormalBlend extends BlendMode {

	@Override
	public void blendRgb(float[] src, float[] dst, float[] results) {
		results[0] = src[0];
		results[1] = src[1];
		results[2] = src[2];
	}

	@Override
	public void blend(float[] src, float[] dst, float[] result, int numColorComp, ColorSpace srcCS, ColorSpace dstCS) {
		System.arraycopy(src, 0, result, 0, numColorComp);
	}

}
