package com.solvalio.bb.b.e.d.indent;

/**
 * Adjusts an indent value; perc is the base that character-based amounts are scaled by.
 */

public interface IndentOp {
	/**
	 * Returns the adjusted indent; implementations add or subtract one amount from original.
	 */
	float apply(float original, float perc);
}
