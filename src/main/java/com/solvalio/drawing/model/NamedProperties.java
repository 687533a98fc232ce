/*
 * Pairs a name with a set of text properties.
 */
package com.solvalio.drawing.model;

public interface NamedProperties {
	
	String getName();
	
	TextProperties getProperties();
}
