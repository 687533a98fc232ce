/*
 * Quadratic bell resampling kernel that is 0.75 at zero, meets its outer piece at 0.5 and reaches
 * zero at distance 1.5.
 */
package com.solvalio.pdf.image2;

public class BellFilter extends ResampleFilter {
	@Override
	public float weight(float value) {
		if (value < 0.0f)
			value = -value;
		if (value < 0.5f)
			return (0.75f - (value * value));
		if (value < 1.5f) {
			value -= 1.5f;
			return (0.5f * (value * value));
		}
		return 0.0f;
	}

	@Override
	public String getName() {
		return "Bell";
	}

	@Override
	public float defaultRadius() {
		return 1.5f;
	}
}
