/*
 * Fixed-string format part; appending returns a new ConcatText of this and the right side.
 */
package com.solvalio.format.number;

import com.solvalio.format.FormatPart;

public class LiteralText implements FormatPart {
	private String value;

	public LiteralText(String value) {
		this.value = value;
	}

	@Override
	public String getText() {
		return value;
	}

	@Override
	public FormatPart appendPart(FormatPart rightSide) {
		return new ConcatText(this, rightSide);
	}

}
