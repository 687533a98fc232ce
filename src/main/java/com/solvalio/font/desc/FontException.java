package com.solvalio.font.desc;

/**
 * Thrown when a font program cannot be parsed.
 */
public class FontException extends Exception {
	private static final long serialVersionUID = 1L;

	public FontException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying error as the cause, so its stack trace is reported too.
	 */
	public FontException(String message, Throwable cause) {
		super(message, cause);
	}
}
