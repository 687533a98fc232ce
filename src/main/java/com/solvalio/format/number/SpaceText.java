/*
 * Text node rendering one space and never counting as a digit.
 */
package com.solvalio.format.number;

public class SpaceText extends TextNode {

	@Override
	protected String text() {
		return " ";
	}

	@Override
	public boolean isDigit() {
		return false;
	}

}
