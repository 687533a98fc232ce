/*
 * One digit slot holding literal text for its digit; build gives the subclass's fallback node,
 * prefixed with that text.
 */
package com.solvalio.format.number;

public abstract class DigitPart {

	protected String value;

	public DigitPart(String str) {
		this.value = str;
	}

	public DigitPart() {
		this("");
	}

	public String getValue() {
		return this.value;
	}

	public TextNode build() {
		TextNode peek = createPart();
		peek.prependText(this.value);
		return peek;
	}

	protected abstract TextNode createPart();

}
