/*
 * Linear tent kernel: weight 1 - |x| within distance 1 and zero beyond, which gives bilinear
 * interpolation.
 */
package com.solvalio.pdf.image2;

public class TriangleFilter extends ResampleFilter {
	@Override
	public float weight(float value) {
		if (value < 0.0f)
			value = -value;
		if (value < 1.0f)
			return 1.0f - value;
		return 0.0f;
	}

	@Override
	public String getName() {
		return "Triangle (bilinear)";
	}

	@Override
	public float defaultRadius() {
		return 1.0f;
	}
}
