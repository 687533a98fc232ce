/*
 * Digit part whose created node is an EmptyText, rendering as nothing.
 */
package com.solvalio.format.number;

public class HashDigit extends DigitPart {

	public HashDigit() {
		super();
	}

	public HashDigit(String value) {
		super(value);
	}

	@Override
	protected TextNode createPart() {
		return new EmptyText();
	}

}
