/*
 * A part that always renders as one space and appends by pairing itself with the next part in a
 * ConcatText.
 */
package com.solvalio.format.number;

import com.solvalio.format.FormatPart;

public class SpaceSeparator implements FormatPart {

	private char symbol;

	public SpaceSeparator(char c) {
		this.symbol = c;
	}

	@Override
	public String getText() {
		return " ";
	}

	@Override
	public FormatPart appendPart(FormatPart second) {
		return new ConcatText(this, second);
	}

}
