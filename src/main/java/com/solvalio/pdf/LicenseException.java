package com.solvalio.pdf;

/**
 * Thrown when a license cannot be read or is not valid.
 */
public class LicenseException extends Exception {
	public LicenseException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying error as the cause, for example a read failure.
	 */
	public LicenseException(String message, Throwable cause) {
		super(message, cause);
	}
}
