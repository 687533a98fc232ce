/*
 * Digit part whose created node is a SpaceText, rendering one space.
 */
package com.solvalio.format.number;

public class SpaceDigit extends DigitPart {

	public SpaceDigit() {
	}
	
	public SpaceDigit(String value) {
		super(value);
	}

	@Override
	protected TextNode createPart() {
		return new SpaceText();
	}

}
