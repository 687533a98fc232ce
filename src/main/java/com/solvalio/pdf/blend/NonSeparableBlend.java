/*
 * Helpers for blend modes that treat the three RGB components together, using weighted luminosity
 * and max-minus-min saturation; blendInverted simply calls blend.
 */
package com.solvalio.pdf.blend;

import java.awt.color.ColorSpace;

public abstract class NonSeparableBlend extends BlendMode {
	@Override
	public void blendInverted(float[] src, float[] dst, float[] result, int count, ColorSpace srcCS, ColorSpace dstCS) {
		blend(src, dst, result, count, srcCS, dstCS);
	}

	protected float getSaturation(float[] c) {
		return Math.max(Math.max(c[0], c[1]), c[2]) - Math.min(Math.min(c[0], c[1]), c[2]);
	}

	protected float getLuminosity(float[] c) {
		return .30f * c[0] + .59f * c[1] + .11f * c[2];
	}

	protected void setSaturation(float[] c, float s) {
		int minIdx = 0, maxIdx = 0;
		for (int k = 1; k < 3; k++) {
			if (c[k] < c[minIdx])
				minIdx = k;
			if (c[k] > c[maxIdx])
				maxIdx = k;

		}

		// The middle index is 3 minus the min and max indices. Example: (0.2, 0.5, 0.8) with s =
		// 0.3 becomes (0, 0.15, 0.3); a gray input becomes all zeros.
		if (c[maxIdx] > c[minIdx]) {
			// the middle component is the one that is neither min nor max
			int idx = 3 - (minIdx + maxIdx);
			c[idx] = (c[idx] - c[minIdx]) * s / (c[maxIdx] - c[minIdx]);
			c[maxIdx] = s;
		} else {
			c[1] = c[2] = c[0] = 0;
		}

		c[minIdx] = 0;
	}

	protected void setLuminosity(float[] c, float l) {
		// All three components shift by the same amount so luminosity equals l; any component
		// pushed outside 0..1 is then scaled back toward that luminosity.
		float d = l - getLuminosity(c);
		c[0] += d;
		c[1] += d;
		c[2] += d;

		// clip the color back into range while keeping its luminosity
		float ll = getLuminosity(c);
		float n = Math.min(Math.min(c[0], c[1]), c[2]);
		if (n < 0) {
			c[0] = ll + ((c[0] - ll) * ll / (ll - n));
			c[1] = ll + ((c[1] - ll) * ll / (ll - n));
			c[2] = ll + ((c[2] - ll) * ll / (ll - n));
		}

		float x = Math.max(Math.max(c[0], c[1]), c[2]);
		if (x > 1) {
			c[0] = ll + ((c[0] - ll) * (1 - ll) / (x - ll));
			c[1] = ll + ((c[1] - ll) * (1 - ll) / (x - ll));
			c[2] = ll + ((c[2] - ll) * (1 - ll) / (x - ll));
		}
	}
}
