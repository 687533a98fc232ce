/*
 * Integer percentage that scales measures and floats.
 */
package com.solvalio.bb.measure;

public class PercentValue implements PercentScalable {
	private int percent = 0;
	
	public PercentValue(int percent) {
		this.percent = percent;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.PercentScalable#getPercent()
	 */
	@Override
	public int getPercent() {
		return percent;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.PercentScalable#applyTo(com.solvalio.bb.measure.Measure)
	 */
	@Override
	public Measure applyTo(Measure value) {
		// The measure's integer scale truncates, so 50 percent of 101 twips gives 50 twips.
		return value.scale(percent, 100);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.PercentScalable#scaleFloat(float)
	 */
	@Override
	public float scaleFloat(float value) {
		// Float math keeps the fraction: 50 percent of 3.0 is 1.5.
		return (percent * value) / 100f;
	}
	
}
