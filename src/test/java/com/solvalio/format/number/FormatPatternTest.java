/*
 * Checks that a FormatPattern writes each HashDigit's text in front of the digit it fills and
 * keeps that text when the digits run out. It also checks that ExponentFormatter picks an exponent
 * that fits a three-digit integer part.
 */
package com.solvalio.format.number;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FormatPatternTest {

	private static FormatPattern pattern() {
		FormatPattern pattern = new FormatPattern();
		pattern.addDigit(new HashDigit("A"));
		pattern.addDigit(new HashDigit("zzz"));
		pattern.addDigit(new HashDigit("QWERTY"));
		return pattern;
	}

	@Test
	void eachDigitGetsThePatternTextInFrontAndExtraDataIsDropped() {
		// Each of the three digits takes one input digit, "1", "2" and "3"; input digits 4 to 9
		// have no slot and are dropped.
		assertEquals(".A1zzz2QWERTY3", pattern().apply("123456789"));
	}

	@Test
	void missingDigitsKeepTheirPlaceholderText() {
		assertEquals(".A1zzzQWERTY", pattern().apply("1"));
		// With empty input every digit slot is empty, so only the pattern texts remain.
		assertEquals(".AzzzQWERTY", pattern().apply(""));
	}

	@Test
	void exponentStepsByTheMantissaDigitCount() {
		DigitSequenceFormat leftDigits = new ThousandsGrouping();
		leftDigits.addPart(new HashDigit());
		leftDigits.addPart(new HashDigit());
		leftDigits.addPart(new HashDigit());
		FormatPattern fraction = new FormatPattern();
		fraction.addDigit(new HashDigit());
		fraction.addDigit(new HashDigit());
		fraction.addDigit(new HashDigit());
		DigitSequenceFormat exponent = new DigitSequenceFormat();
		exponent.addPart(new HashDigit());

		// The integer part holds three digits, so the exponent moves in steps of three: 12345.6789
		// is 12.3456789 × 10^3, and the three-digit fraction rounds it to 12.346.
		ExponentFormatter formatter = new ExponentFormatter(new PatternFormat(leftDigits, fraction), exponent);
		assertEquals("12.346E3", formatter.selectPart("12345.6789").getText());
	}
}
