/*
 * Fixed table width in twips; apply ignores the total and returns it.
 */
package com.solvalio.bb.measure;

public class FixedWidth implements TableWidth {
	private TwipsMeasure measure;
	
	public FixedWidth(int width) {
		measure = new TwipsMeasure(width);
	}
	
	public Measure apply(Measure total) {
		return measure;
	}
	
	public Measure getMeasure() {
		return measure;
	}
	
	/**
	 * 1440 twips give 72 points.
	 */
	public float getPoints() {
		return measure.getPointsFloat();
	}
}
