/*
 * Increases an indent by an amount in character units, converted through scaleFloat using the perc
 * base that is passed to apply.
 */
package com.solvalio.bb.b.e.d.indent;

import com.solvalio.bb.measure.PercentScalable;

public class PositiveCharsIndent implements IndentOp {
	PercentScalable chars;

	public PositiveCharsIndent(PercentScalable chars) {
		this.chars = chars;
	}
	
	@Override
	public float apply(float original, float perc) {
		return original + chars.scaleFloat(perc);
	}
}
