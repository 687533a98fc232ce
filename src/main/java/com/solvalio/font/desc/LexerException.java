package com.solvalio.font.desc;

/**
 * Thrown when PostScript text of a font program cannot be read.
 */
public class LexerException extends FontException {
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is kept; a catch of FontException also catches this.
	 */
	public LexerException(String message) {
		super(message);
	}
}
