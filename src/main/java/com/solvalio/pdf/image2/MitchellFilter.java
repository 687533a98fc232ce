/*
 * Mitchell–Netravali cubic kernel with B and C both 1/3, built from one piece below distance 1 and
 * another below distance 2, and zero beyond.
 */
package com.solvalio.pdf.image2;

public class MitchellFilter extends ResampleFilter {
	private final float parameterB = 1 / 3f;
	private final float parameterC = 1 / 3f;

	@Override
	public float weight(float x) {
		if (x < 0)
			x = -x;
		float tt = x * x;
		if (x < 1) {
			// With B = C = 1/3 the inner piece is (7x³ - 12x² + 16/3)/6, which gives weight 8/9 at
			// zero.
			x = (((12 - 9 * parameterB - 6 * parameterC) * (x * tt))
					+ ((-18 + 12 * parameterB + 6 * parameterC) * tt)
					+ (6 - 2 * parameterB));
			return x / 6.0f;
		} else if (x < 2) {
			x = (((-1 * parameterB - 6 * parameterC) * (x * tt))
					+ ((6 * parameterB + 30 * parameterC) * tt)
					+ ((-12 * parameterB - 48 * parameterC) * x)
					+ (8 * parameterB + 24 * parameterC));
			return x / 6.0f;
		} else {
			return 0.0f;
		}
	}

	@Override
	public String getName() {
		return "Mitchell";
	}

	@Override
	public float defaultRadius() {
		return 2.0f;
	}
}
