/*
 * Formats a double by splitting its Double.toString text at the decimal point. The whole-number
 * text runs through a digit format and the fraction through a fraction pattern, joined by the
 * decimal point's text, after an optional prefix and before the suffix.
 */
package com.solvalio.format.number;

public class NumberFormatter2 {
	private String prefix;
	private String suffix;
	private DigitSequenceFormat integerFormat;
	private FormatPattern fractionDigits;
	private DotText decimalPoint;

	public String format(double num) {
		String text = Double.toString(num);
		String[] amountParts = text.split("\\.");
		StringBuilder build = new StringBuilder();

		if (prefix != null)
			build.append(prefix);

		build.append(this.integerFormat.formatDigits(amountParts[0]));

		build.append(this.decimalPoint.text());

		String fraction = "";
		if (amountParts.length >= 2) {
			fraction = amountParts[1];
		}

		build.append(fractionDigits.apply(fraction));

		build.append(suffix);

		return build.toString();

	}

}
