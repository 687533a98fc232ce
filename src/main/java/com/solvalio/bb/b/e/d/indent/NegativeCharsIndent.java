/*
 * Reduces an indent by an amount in character units, converted through the chars value's
 * scaleFloat using the perc base that the caller passes to apply.
 */
package com.solvalio.bb.b.e.d.indent;

import com.solvalio.bb.measure.PercentScalable;

public class NegativeCharsIndent implements IndentOp {
	PercentScalable chars;

	public NegativeCharsIndent(PercentScalable chars) {
		this.chars = chars;
	}
	
	@Override
	public float apply(float original, float perc) {
		return original - chars.scaleFloat(perc);
	}
}
