/*
 * Formats a number in scientific notation whose exponent is always a multiple of the mantissa
 * pattern's digit count: the number is divided by that power of ten, and the formatted mantissa, a
 * literal E and the formatted exponent are chained into one format part.
 */
package com.solvalio.format.number;

import com.solvalio.format.FormatPart;
import com.solvalio.format.FormatSelector;

/**
 * ExponentFormatter formats the passed in double to the correct power of 10 value.
 *
 */
public class ExponentFormatter implements FormatSelector {
	private FormatSelector exponent;
	private PatternFormat mantissa;
	
	public ExponentFormatter(PatternFormat mantissa, FormatSelector exponent){
		this.mantissa = mantissa;
		this.exponent = exponent; 
	}
	
	@Override
	public FormatPart selectPart(String text) {
		// Group size is the mantissa's digit count and must be positive, since exponentFor divides
		// by it.
		int integerDigits = groupSize();
		double number = Double.parseDouble(text);
		int expVal = exponentFor(number, integerDigits);

		// Example: 12345 with group size 3 gives expVal 1, so the mantissa is 12.345 and the
		// exponent text is 3.
		double newMantissa = number/Math.pow(10, integerDigits * expVal);
		String mantissaValue = Double.toString(newMantissa);
		return mantissa.selectPart(mantissaValue).appendPart(new LiteralText("E")).appendPart(exponent.selectPart(Integer.toString(integerDigits * expVal)));
	}

	private int exponentFor(double value, int integerDigits) {
		if(value == 0.)
			return 0;
		else {
			double trueAbs = Math.abs(value);
			// The truncated long is nonzero exactly when the magnitude is at least 1, which
			// selects the digit-count branch.
			long absValue = Math.abs((long)value);
			if(absValue > 0L) {
				int numDigits = Long.toString(absValue).length();
				return (numDigits - 1)/integerDigits;
			} else {
				double fraction = trueAbs - (long)trueAbs;
				int digits = 0;
				// For 0.00123 the loop reaches 0.0123, 0.123, then 1.23, so digits is 3; group
				// size 3 then gives -1, exponent -3.
				while(fraction < 1.0) {
					fraction = fraction * 10.0;
					digits = digits + 1;
				}
				int numDigits = digits/integerDigits;
				if((digits % integerDigits) > 0)
					numDigits = numDigits + 1;
				return -numDigits;
			}
		}
	}

	private int groupSize() {
		return this.mantissa.digitCount();
	}

	/**
	 * for test purposes only
	 */
	public static void main(String [] args) {
		DigitSequenceFormat leftDigits = new ThousandsGrouping();
		leftDigits.addPart(new HashDigit());
		leftDigits.addPart(new HashDigit());
		leftDigits.addPart(new HashDigit());

		FormatPattern patt = new FormatPattern();
		patt.addDigit(new HashDigit());
		patt.addDigit(new HashDigit());
		patt.addDigit(new HashDigit());

		PatternFormat mantissa = new PatternFormat(leftDigits, patt); 
		DigitSequenceFormat sequence = new DigitSequenceFormat();
		sequence.addPart(new HashDigit());
		sequence.addPart(new HashDigit());
		ExponentFormatter formatter = new ExponentFormatter(mantissa, sequence);
		FormatPart exp = formatter.selectPart(".0000123456789");
		System.out.println(exp.getText());
	}

}
