package com.solvalio.jbig2.encoder;

/**
 * Thrown when an image cannot be encoded as JBIG2.
 */
public class Jbig2Exception extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Only the message is kept, with no cause attached.
	 */
	public Jbig2Exception(String message) {
		super(message);
	}
}
