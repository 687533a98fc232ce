package com.solvalio.packaging;

/**
 * Raised when a part of an Office package (a slide, layout or master) cannot be reached or read.
 */
public class PackageException extends Exception {

	private static final long serialVersionUID = 1L;

	public PackageException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying read failure as the cause for stack traces.
	 */
	public PackageException(String message, Throwable cause) {
		super(message, cause);
	}
}
