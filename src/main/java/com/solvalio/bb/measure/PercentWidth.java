/*
 * Table width as a whole percentage, normalised by the factory.
 */
package com.solvalio.bb.measure;

public class PercentWidth implements TableWidth {
	int percent;
	
	public PercentWidth(int percent) {
		this.percent = percent;
	}
	
	public int getPercent() {
		return percent;
	}
}
