/*
 * Builds an amount as a chain of format parts: whole-number digits from one digit format, a
 * fraction from a fraction formatter, and literal prefix and suffix text around them. When the
 * value truncates to zero, the whole-number digits are dropped. The fraction is used alone if it
 * has visible text; otherwise a separate zero format supplies the whole part.
 */
package com.solvalio.format.number;

import com.solvalio.format.FormatPart;
import com.solvalio.format.FormatSelector;

public class AmountFormat implements FormatSelector {
	private String prefix;
	private String suffix;
	private DigitSequenceFormat integerFormat;
	private String decimalSeparator;
	private FractionFormatter fractionFormat;
	private DigitSequenceFormat zeroFormat;

	public AmountFormat(String prefix, String suffix, DigitSequenceFormat intFormat, String sep,
			FractionFormatter fractionFormat, DigitSequenceFormat zeroFormat) {
		this.prefix = prefix;
		this.suffix = suffix;
		this.integerFormat = intFormat;
		this.decimalSeparator = sep;
		this.fractionFormat = fractionFormat;
		this.zeroFormat = zeroFormat;
	}

	@Override
	public FormatPart selectPart(String text) {
		FloatParts parts = new FloatParts(text);
		double doubleval = Double.parseDouble(text);
		FormatPart intpart = this.integerFormat.selectPart(parts.getIntegerPart());
		FormatPart fracPart = this.fractionFormat.selectPart(parts.getFractionPart());
		// trim() makes a fraction of only whitespace count as blank here, yet the else branch
		// still appends it after the separator when its length is non-zero.
		if (fracPart.getText().trim().length() > 0) {
			// The (int) cast truncates toward zero, so "0.25" and "-0.75" both land here and keep
			// only their fraction.
			if ((int) doubleval == 0) {
				intpart = fracPart;
			} else {
				intpart = intpart.appendPart(new LiteralText(this.decimalSeparator)).appendPart(fracPart);
			}
		} else {
			if ((int) doubleval == 0) {
				intpart = this.zeroFormat.selectPart("0");
			}
			if (fracPart.getText().length() > 0) {
				intpart = intpart.appendPart(new LiteralText(this.decimalSeparator)).appendPart(fracPart);
			}
		}
		// An empty prefix or suffix is not null, so it still wraps the result in an empty literal
		// part.
		if (prefix != null) {
			intpart = new LiteralText(this.prefix).appendPart(intpart);
		}
		if (suffix != null) {
			intpart = intpart.appendPart(new LiteralText(this.suffix));
		}
		return intpart;
	}
}
