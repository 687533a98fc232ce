package com.solvalio.bb.measure;

/**
 * A length that can resolve with a font size.
 */
public interface LengthResolver {
	/**
	 * Converts a font-relative length using the font size.
	 */
	public float resolve(Measure fontSize);
}
