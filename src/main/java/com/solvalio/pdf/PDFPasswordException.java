package com.solvalio.pdf;

/**
 * Thrown when a document cannot be opened with the passwords given.
 */
public class PDFPasswordException extends PDFSecurityException {
	/**
	 * A kind of security exception, so catching PDFSecurityException also catches this.
	 */
	public PDFPasswordException(String message) {
		super(message);
	}

	public PDFPasswordException(String message, Throwable cause) {
		super(message, cause);
	}
}
