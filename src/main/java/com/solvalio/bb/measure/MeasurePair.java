package com.solvalio.bb.measure;

/**
 * Holds one value both as a twips measure and as a relative length.
 */
public class MeasurePair {
	/**
	 * Both fields are built from the same raw value, so that value is read once as twips and once
	 * as a relative length.
	 */
	private TwipsMeasure measure = null;
	private RelativeLength relative = null;
	
	public MeasurePair(int value){
		this.measure = new TwipsMeasure(value);
		this.relative = new RelativeLength(value);
	}
	
	public TwipsMeasure getMeasure(){
		return this.measure;
	}
	
	public RelativeLength getRelative(){
		return this.relative;
	}
}
