/*
 * Formats a number as a whole-number digit format plus a fraction pattern. The text is first
 * rounded to as many decimals as the fraction pattern has slots, then split into integer and
 * fraction parts. The pieces are chained as optional prefix, whole part, fraction and optional
 * suffix.
 */
package com.solvalio.format.number;

import com.solvalio.format.FormatPart;
import com.solvalio.format.FormatSelector;

public class PatternFormat implements FormatSelector {

	private FormatPart prefixFormat;
	private FormatPart suffixFormat;
	private DigitSequenceFormat digitFormat;
	private FormatPattern digitList;

	public PatternFormat(DigitSequenceFormat digFormat, FormatPattern digitList) {
		this.digitFormat = digFormat;
		this.digitList = digitList;
	}

	@Override
	public FormatPart selectPart(String text) {
		// A two-slot fraction pattern asks RoundedNumber for two decimals; a null pattern asks for
		// zero.
		String rounded = new RoundedNumber(this.digitList == null ? 0 : this.digitList.digits.size(), text).render();
		FloatParts parts = new FloatParts(rounded);
		// DigitSequenceFormat.selectPart rounds this integer text again and strips leading zeros
		// before applying its slots.
		FormatPart wholepart = this.digitFormat.selectPart(parts.getIntegerPart());
		// The prefix attaches after formatting, so it never passes through rounding or digit
		// slots.
		if (prefixFormat != null)
			wholepart = this.prefixFormat.appendPart(wholepart);
		// Without a fraction pattern (no decimal point) the number is rounded to an integer.
		FormatPart wholeFloat = this.digitList == null ? wholepart : wholepart.appendPart(this.digitList.selectPart(parts.getFractionPart()));
		if (suffixFormat != null) {
			wholeFloat = wholeFloat.appendPart(this.suffixFormat);
		}
		return wholeFloat;
	}

	public static void runDemo(String[] args) {
		DigitSequenceFormat format = new ThousandsGrouping();
		format.addPart(new HashDigit("A"));
		format.addPart(new HashDigit("zzz"));
		format.addPart(new HashDigit("QWERTY"));

		FormatPattern digits = new FormatPattern();
		digits.addDigit(new HashDigit("A"));
		digits.addDigit(new HashDigit("zzz"));
		digits.addDigit(new HashDigit("QWERTY"));
		PatternFormat pattern = new PatternFormat(format, digits);
		FormatPart text = pattern.selectPart("123456.789");
		System.out.println(text.getText());

	}

	/**
	 * Counts whole-number slots only; fraction slots are not included.
	 */
	public int digitCount() {
		return this.digitFormat.parts.size();
	}

	public void setSuffix(FormatPart suffixStr) {
		this.suffixFormat = suffixStr;
	}

	public void setPrefix(FormatPart prefixStr) {
		this.prefixFormat = prefixStr;
	}

}
