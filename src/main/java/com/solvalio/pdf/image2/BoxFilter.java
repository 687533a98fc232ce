/*
 * Box kernel: weight 1 on the half-open interval (-0.5, 0.5], otherwise 0.
 */
package com.solvalio.pdf.image2;

public class BoxFilter extends ResampleFilter {
	@Override
	public float weight(float value) {
		if (value > -0.5f && value <= 0.5f)
			return 1.0f;
		return 0.0f;
	}

	@Override
	public String getName() {
		return "Box";
	}

	@Override
	public float defaultRadius() {
		return 0.5f;
	}
}
