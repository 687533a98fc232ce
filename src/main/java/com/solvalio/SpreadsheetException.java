package com.solvalio;

/**
 * Raised when a spreadsheet or presentation package, or one of its parts, cannot be read.
 */
public class SpreadsheetException extends Exception {

	private static final long serialVersionUID = 1L;

	public SpreadsheetException(String message) {
		super(message);
	}

	public SpreadsheetException(String message, Throwable cause) {
		super(message, cause);
	}
}
