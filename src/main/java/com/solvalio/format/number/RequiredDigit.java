/*
 * A digit slot whose fallback node, used when no digit fills it, is '0'.
 */
package com.solvalio.format.number;

public class RequiredDigit extends DigitPart {
	public RequiredDigit(){
		super();
	}
	public RequiredDigit(String val) {
		super(val);
	}

	@Override
	protected TextNode createPart() {
		return new CharText('0');
	}
}
