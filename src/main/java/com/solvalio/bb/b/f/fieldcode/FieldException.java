package com.solvalio.bb.b.f.fieldcode;

/**
 * Exception thrown when unable to successfully parse a field code.
 */
public class FieldException extends Exception {

	/**
	 * Kept as the version marker for this exception's serialised form.
	 */
	private static final long serialVersion = 1L;

	public FieldException() {
	}

	/**
	 * Wraps a lower-level failure so the field text in the message and the cause both survive.
	 */
	public FieldException(String message, Throwable cause) {
		super(message, cause);
	}

	public FieldException(String message) {
		super(message);
	}

	public FieldException(Throwable cause) {
		super(cause);
	}

}
