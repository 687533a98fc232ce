/*
 * Text node holding one character; renders it as a one-character string and always reports itself
 * as a digit.
 */
package com.solvalio.format.number;

public class CharText extends TextNode {
	private char character;

	public CharText(char arg) {
		this.character = arg;
	}

	@Override
	protected String text() {
		StringBuilder builder = new StringBuilder();
		builder.append(character);
		return builder.toString();
	}

	@Override
	public boolean isDigit() {
		return true;
	}

}
