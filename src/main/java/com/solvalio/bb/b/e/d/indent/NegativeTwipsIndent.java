/*
 * Reduces an indent by a fixed measure read in points, so the perc argument has no effect on the
 * result.
 */
package com.solvalio.bb.b.e.d.indent;

import com.solvalio.bb.measure.Measure;

public class NegativeTwipsIndent implements IndentOp {
	Measure twips;

	public NegativeTwipsIndent(Measure twips) {
		this.twips = twips;
	}
	
	@Override
	public float apply(float original, float perc) {
		return original - twips.getPointsFloat();
	}
}
