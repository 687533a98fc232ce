/*
 * Pairs a description string with a set of text properties.
 */
package com.solvalio.drawing.model;

public interface DescribedProperties {
	
	String getDescription();
	
	TextProperties getProperties();
}
