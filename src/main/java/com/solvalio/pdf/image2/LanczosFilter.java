/*
 * Lanczos kernel with three lobes: sinc(x) windowed by sinc(x/3), and zero from distance 3
 * outward.
 */
package com.solvalio.pdf.image2;

public class LanczosFilter extends ResampleFilter {
	private double sinc(double value) {
		if (value != 0.0) {
			value *= Math.PI;
			return Math.sin(value) / value;
		}
		// sinc is 1 at zero, where sin(x)/x would divide by zero.
		return 1.0f;
	}

	@Override
	public float weight(float value) {
		if (value < 0.0f)
			value = -value;
		if (value < 3.0f)
			return (float) (sinc(value) * sinc(value / 3.0));
		return 0.0f;
	}

	@Override
	public String getName() {
		return "Lanczos3";
	}

	@Override
	public float defaultRadius() {
		return 3.0f;
	}
}
