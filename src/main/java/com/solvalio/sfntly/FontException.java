package com.solvalio.sfntly;

/**
 * Wraps any failure while reading, subsetting or writing a font.
 */
public class FontException extends Exception {
	/**
	 * Kept fixed so serialised exceptions stay compatible while the class's fields do not change.
	 */
	private static final long serialVersionUID = 1L;

	public FontException(String message) {
		super(message);
	}

	public FontException(Throwable cause) {
		super(cause);
	}

	public FontException(String message, Throwable cause) {
		super(message, cause);
	}
}
