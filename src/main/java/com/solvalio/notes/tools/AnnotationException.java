package com.solvalio.notes.tools;

/**
 * Raised when annotations cannot be written to or read from an annotation file, such as a stamp
 * file.
 */
public class AnnotationException extends Exception {
	private static final long serialVersionUID = 1L;

	public AnnotationException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause.
	 */
	public AnnotationException(String message, Throwable cause) {
		super(message, cause);
	}
}
