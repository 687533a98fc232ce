package com.solvalio.tb.pdfua;

/**
 * Subclasses return fixed titles; getCheckpointName is the one placed on reported issues.
 */
public abstract class Check {
	public abstract String getTitle();
	
	public abstract String getCheckpointName();
}
