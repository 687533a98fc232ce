package com.solvalio.tb.pdfua;

/**
 * Subclasses return fixed titles; getTitle5 is the one placed on reported issues.
 */
public abstract class Check {
	public abstract String getTitle();
	
	public abstract String getTitle5();
}
