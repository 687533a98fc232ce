package com.solvalio.pdf.annotations;

import java.util.Date;

/**
 * It holds both a PathCollection and a single PathPoints, and each tracks its own modified state.
 */
public interface Editable extends Measurable {
	
	/**
	 * Resets the measurement.
	 */
	public void resetMeasurement();

	/**
	 * Returns the collection of the measurement paths.
	 * @return
	 */
	public PathCollection getMeasurementPaths();

	/**
	 * Returns the measurement points.
	 * @return
	 */
	public PathPoints getMeasurementPoints();
	
	/**
	 * Gets the date of the measurement.
	 * @return
	 */
	public default Date getMeasurementDate() {
		return getCreationTime();
	}
		
}
