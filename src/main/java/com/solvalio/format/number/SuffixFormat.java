/*
 * Formats the text with the wrapped selector, then appends a fixed literal; paired with
 * PrefixFormat it brackets a value, as the demo's ThousandsFormat does.
 */
package com.solvalio.format.number;

import com.solvalio.format.FormatPart;
import com.solvalio.format.FormatSelector;

public class SuffixFormat implements FormatSelector {
	private LiteralText suffix;
	private FormatSelector formatter;

	public SuffixFormat(String suffix, FormatSelector formatter) {
		this.suffix = new LiteralText(suffix);
		this.formatter = formatter;
	}

	@Override
	public FormatPart selectPart(String text) {
		FormatPart part = formatter.selectPart(text);
		return part.appendPart(suffix);
	}

}
