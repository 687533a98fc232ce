/*
 * Cubic Hermite kernel: 1 at zero, easing with a flat slope to 0 at distance 1.
 */
package com.solvalio.pdf.image2;

public class HermiteFilter extends ResampleFilter {
	@Override
	public float weight(float x) {
		if (x < 0.0f)
			x = -x;
		if (x < 1.0f)
			return (2.0f * x - 3.0f) * x * x + 1.0f;
		return 0.0f;
	}

	@Override
	public String getName() {
		return "Hermite";
	}

	@Override
	public float defaultRadius() {
		return 1.0f;
	}
}
