/*
 * Cubic B-spline resampling kernel, symmetric in its argument and zero from distance 2 outward.
 */
package com.solvalio.pdf.image2;

public class BSplineFilter extends ResampleFilter {
	@Override
	public float weight(float value) {
		if (value < 0.0f)
			value = -value;
		if (value < 1.0f) {
			float tt = value * value;
			// At value 1 this gives 1/6, the same value the outer piece starts with.
			return (.5f * tt * value) - tt + (4.0f / 6.0f);
		}
		if (value < 2.0f) {
			value = 2.0f - value;
			return (1.0f / 6.0f) * value * value * value;
		}
		return 0.0f;
	}

	@Override
	public String getName() {
		return "B-Spline";
	}

	@Override
	public float defaultRadius() {
		return 2.0f;
	}
}
