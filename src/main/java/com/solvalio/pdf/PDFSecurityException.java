package com.solvalio.pdf;

/**
 * Thrown when an operation is refused by the document's security settings.
 */
public class PDFSecurityException extends PDFException {
	/**
	 * Also the parent of PDFPasswordException, which catching this type includes.
	 */
	public PDFSecurityException(String message) {
		super(message);
	}

	public PDFSecurityException(String message, Throwable cause) {
		super(message, cause);
	}
}
