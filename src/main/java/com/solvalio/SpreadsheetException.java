package com.solvalio;

import java.io.IOException;

/**
 * Raised when a spreadsheet or presentation package, or one of its parts, cannot be read.
 */
public class SpreadsheetException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * As an IOException, it is caught by any handler of I/O failures.
	 */
	public SpreadsheetException(String message) {
		super(message);
	}

	public SpreadsheetException(String message, Throwable cause) {
		super(message, cause);
	}
}
