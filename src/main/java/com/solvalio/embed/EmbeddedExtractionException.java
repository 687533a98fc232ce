/*
 * Checked exception thrown with a message when no embedded file can be extracted.
 */
package com.solvalio.embed;

public class EmbeddedExtractionException extends Exception {
	
	public EmbeddedExtractionException(String message) {
		super(message);
	}
}
