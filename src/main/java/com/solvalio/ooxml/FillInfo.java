package com.solvalio.ooxml;

/**
 * A fill of a styles part; only pattern fills are read.
 */
public interface FillInfo {

	/**
	 * Gradient and other kinds of fill cannot be read through this interface.
	 */
	Fill getPatternFill();
}
