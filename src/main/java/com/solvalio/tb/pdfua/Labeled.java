package com.solvalio.tb.pdfua;

/**
 * Implemented by objects that can give a human-readable description.
 */
public interface Labeled {

	/**
	 * Return descriptive text for the object
	 * 
	 * @return descriptive text for the object
	 */
	String getDescription();	
}
