package com.solvalio.tb.parser;

/**
 * Thrown when document content cannot be processed.
 */
public class ConformanceException extends Exception {
	/**
	 * Carries only a message, with no cause.
	 */
	public ConformanceException(String detail) {
		super(detail);
	}

	/**
	 * Wraps the given cause.
	 * 
	 * @param t the cause.
	 */
	public ConformanceException(Throwable t) {
		// The message is taken from the cause.
		super(t);
	}
}
