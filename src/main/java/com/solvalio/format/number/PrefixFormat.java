/*
 * Puts a fixed literal before whatever the wrapped selector produces for the same text; one
 * literal instance is reused on every call.
 */
package com.solvalio.format.number;

import com.solvalio.format.FormatPart;
import com.solvalio.format.FormatSelector;

public class PrefixFormat implements FormatSelector {
	private LiteralText prefixText;
	private FormatSelector formatter;

	public PrefixFormat(String prefixStr, FormatSelector valueFormat) {
		this.prefixText = new LiteralText(prefixStr);
		this.formatter = valueFormat;
	}

	@Override
	public FormatPart selectPart(String text) {
		return this.prefixText.appendPart(this.formatter.selectPart(text));
	}

}
