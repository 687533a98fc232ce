/*
 * Increases an indent by a fixed measure in points; perc is ignored, so only original and the
 * stored measure decide the result.
 */
package com.solvalio.bb.b.e.d.indent;

import com.solvalio.bb.measure.Measure;

public class PositiveTwipsIndent implements IndentOp {
	Measure twips;

	public PositiveTwipsIndent(Measure twips) {
		this.twips = twips;
	}
	
	@Override
	public float apply(float original, float perc) {
		return twips.getPointsFloat() + original;
	}
}
