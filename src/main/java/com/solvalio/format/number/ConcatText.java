/*
 * Joins two parts, fetching and concatenating both texts on every getText call; appending nests
 * this pair inside a new pair.
 */
package com.solvalio.format.number;

import com.solvalio.format.FormatPart;

public class ConcatText implements FormatPart {

	private FormatPart first;
	private FormatPart second;

	public ConcatText(FormatPart first, FormatPart second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public String getText() {
		return new StringBuilder(first.getText()).append(second.getText()).toString();
	}

	@Override
	public FormatPart appendPart(FormatPart next) {
		return new ConcatText(this, next);
	}
}
