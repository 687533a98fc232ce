package com.solvalio.font.desc;

/**
 * Thrown when the PostScript structure of a Type 1 font program is not as expected.
 */
public class PostScriptException extends LexerException {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries a message only; a catch of LexerException also catches this.
	 */
	public PostScriptException(String message) {
		super(message);
	}
}
