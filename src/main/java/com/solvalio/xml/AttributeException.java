package com.solvalio.xml;

/**
 * Thrown by Attributes2 when an attribute value cannot be read as the type asked for, e.g. an
 * int attribute holding "true". Unchecked, so callers catch it only where they have a fallback.
 */
public class AttributeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AttributeException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure, as getInt does with its NumberFormatException.
	 */
	public AttributeException(String message, Throwable cause) {
		super(message, cause);
	}
}
