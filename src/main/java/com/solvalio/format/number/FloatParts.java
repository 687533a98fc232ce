package com.solvalio.format.number;

import com.solvalio.util.LicenseValidator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FloatParts {
	// capture groups:
	// 1 - + or -
	// 2 - [ all digits in integer part ] | [ all digits in fraction part prefacced with period ]
	// 3 - all digits in integer part
	// 4 - [ all digits in integer part ] period [ all digits in fraction part ]
	// 5 - all digits in integer part
	// 6 - all digits in fraction part preceeded with period
	// 7 - all digits in the fraction part
	// 8 - E [ + or -] [ digits of exponent ]
	// 9 - [ + or - ] [ digits of exponent ]
	// 10- all the digits of the exponent
	private static Pattern NUMBER_PATTERN = Pattern.compile("([+]|-)?(([0-9]+)|(([0-9]*)([.]([0-9]*))))(E(([+]|-)?([0-9]+)))?");
	private static final int INTEGER_GROUP = 3;
	private static final int DECIMAL_GROUP = 5;
	private static final int FRACTION_GROUP = 7;
	private static final int EXPONENT_GROUP = 9;

	private String integerPart;
	private String fractionPart;
	
	public FloatParts(String fp) {
		Matcher matcher = NUMBER_PATTERN.matcher(fp);
		// Text that does not match is treated as "0" unless rethrowIfDev throws.
		if(!matcher.matches()){
			LicenseValidator.rethrowIfDev(new IllegalArgumentException("text does not represent a valid floating point number"));
			matcher = NUMBER_PATTERN.matcher("0");
			if(! matcher.matches()) {
				throw new RuntimeException("this is not possible, maybe the world is ending?");
			}
		}
		this.integerPart = matcher.group(INTEGER_GROUP);
		// For the dotted form, group 3 is null and the integer digits come from group 5, which may
		// be "" as in ".5".
		if(integerPart == null){
			integerPart = matcher.group(DECIMAL_GROUP);
			if(integerPart == null) {
				LicenseValidator.rethrowIfDev(new RuntimeException("this should never occur, stupid programmers must have made a mistake somewhere"));
				integerPart = "0";
			}
		}
		this.fractionPart = matcher.group(FRACTION_GROUP);
		if(fractionPart == null){
			if(integerPart.isEmpty()) {
				// this could happen in theory if a programmer passes in an invalid value for the pattern which is why the check for matches happens
				// or if a programmer editing the regular expression makes a stupid error
				// this should never happen
				LicenseValidator.rethrowIfDev(new RuntimeException("this should never occur, stupid programmers must have made a mistake somewhere"));
				integerPart = "0";
			}
			// A number with no dot gets an empty fraction part, never null.
			fractionPart = "";
		}
		String exponent = matcher.group(EXPONENT_GROUP);
		if(exponent != null) {
			if(exponent.length() > 0) {
				// Only the exponent digits and sign are parsed; the letter E is not part of group
				// 9.
				shiftDecimal(Integer.parseInt(exponent));
			}			
		}
	}
	
	/**
	 * The exponent value to be processed
	 * positives shift the decimal point to the right, adding digits to the integer part.
	 * if the number of digits in the exponent are larger than the length of fractional part
	 * then those digits are moved to the integer part and zeros are added.
	 * negatives work the opposite of positives shifting digits from the integer part as-necessary
	 */
	private void shiftDecimal(int exponent) {
		if(exponent > 0) {
			// Shifting right past the fraction pads zeros: 1.5 with exponent 3 gives integer
			// "1500", fraction "".
			if(exponent > fractionPart.length()) {
				integerPart = integerPart + fractionPart;
				int addZeros = exponent - fractionPart.length();
				fractionPart = "";
				while(addZeros-- > 0) {
					integerPart = integerPart + "0";
				}
			} else {
				integerPart = integerPart + fractionPart.substring(0, exponent);
				fractionPart = fractionPart.substring(exponent);
			}
				
		} else if (exponent < 0){
			int magnitude = -exponent;
			// Shifting left past the integer pads leading zeros: 12 with exponent -4 gives integer
			// "", fraction "0012".
			if(magnitude > integerPart.length()) {
				fractionPart = integerPart + fractionPart;
				int addZeros = magnitude - integerPart.length();
				integerPart = "";
				while(addZeros-- > 0) {
					fractionPart = "0" + fractionPart;
				}
			} else {
				fractionPart = integerPart.substring(integerPart.length() - magnitude) + fractionPart;
				integerPart = integerPart.substring(0, integerPart.length() - magnitude);
			}
		}
	}
	
	public String toRoundedString() {
		try {
			// An empty integer part still parses, since ".5" is a valid double. Math.round rounds
			// half toward positive infinity.
			double doubleValue = Double.parseDouble(integerPart + "." + fractionPart);
			long longValue = Math.round(doubleValue);
			return Long.toString(longValue);
		} catch(NumberFormatException e) {
			LicenseValidator.rethrowIfDev(e);
			return integerPart;
		}
	}
	
	public String getIntegerPart() {
		return this.integerPart;
	}
	
	public String getFractionPart() {
		return this.fractionPart;
	}

}
