package com.solvalio.optimizer;

public class OptimizeSupport {

	/**
	 * Sets the logging level.
	 * 
	 * @param level
	 *            the level to set
	 */
	public static void setLogLevel(int level) {
		// The level is passed unchanged to PDFOptimizer.setLicenseState.
		PDFOptimizer.setLicenseState(level);
	}	
}
