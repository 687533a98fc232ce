package com.solvalio.word.styles;

/**
 * Implemented by types that expose a style name.
 */
public interface Named {
	/**
	 * Get the name of this style.
	 */
	public String getName(); 
}
