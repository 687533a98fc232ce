/*
 * Chains two blend modes: the first blends the source over the backdrop into a scratch array, then
 * the second blends that intermediate over the same backdrop into result.
 */
package com.solvalio.pdf.blend;

import java.awt.color.ColorSpace;

public class CompositeBlend extends BlendMode {

	private BlendMode second;
	private BlendMode first;

	/**
	 * Argument a runs first and b runs second.
	 */
	public CompositeBlend(BlendMode a, BlendMode b) {
		second = b;
		first = a;
	}

	public void blendRgb(float[] src, float[] dst, float[] result) {
		float[] tmp = new float[result.length];
		first.blendRgb(src, dst, tmp);
		second.blendRgb(tmp, dst, result);
	}

	public void blend(float[] src, float[] dst, float[] result, int nc, ColorSpace srcCS, ColorSpace dstCS) {
		float[] tmp = new float[result.length];
		first.blend(src, dst, tmp, nc, srcCS, dstCS);
		second.blend(tmp, dst, result, nc, srcCS, dstCS);
	}

	/**
	 * Each stage inverts and then uninverts on its own, so the intermediate passes between the two
	 * stages in normal, uninverted form.
	 */
	public void blendInverted(float[] src, float[] dst, float[] result, int nc, ColorSpace srcCS, ColorSpace dstCS) {
		float[] tmp = new float[result.length];
		first.blendInverted(src, dst, tmp, nc, srcCS, dstCS);
		second.blendInverted(tmp, dst, result, nc, srcCS, dstCS);

	}
}
