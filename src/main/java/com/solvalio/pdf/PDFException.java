package com.solvalio.pdf;

import com.solvalio.pdf.objects.LicenseChecker;

/**
 * Exception for any errors associated with the PDF itself
 *
 */
public class PDFException extends Exception {
	
	// Created once when this class is loaded
	static {
		// Referencing this class runs this initializer first. The created instance is not kept.
		new LicenseChecker();
	}
	
	/**
	 * Creates a new exception with the specified message
	 * @param message The message associated with the exception
	 */
	public PDFException(String message) {
		super(message);
	}
	
	public PDFException(String message, Throwable cause) {
		super(message, cause);
	}
}
