/*
 * Nil table width; apply always returns one shared zero twips measure.
 */
package com.solvalio.bb.measure;

public class ZeroWidth implements TableWidth {
	private static final TwipsMeasure ZERO = new TwipsMeasure(0);
	
	public Measure apply(Measure total) {
		return ZERO;
	}

}
