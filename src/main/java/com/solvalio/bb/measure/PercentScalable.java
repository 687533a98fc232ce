/*
 * Contract for a whole-number percentage applied to a measure or a float.
 */
package com.solvalio.bb.measure;

public interface PercentScalable {
	public Measure applyTo(Measure m);
	public float scaleFloat(float width);
	public int getPercent();
}
