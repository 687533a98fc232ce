package com.solvalio.pdf;

/**
 * Thrown when an operation is refused by the document's security settings.
 */
public class PDFPermissionException extends PDFException {
	/**
	 * Extends PDFException directly, so catching PDFSecurityException does not catch it.
	 */
	public PDFPermissionException(String message) {
		super(message);
	}

	public PDFPermissionException(String message, Throwable cause) {
		super(message, cause);
	}
}
