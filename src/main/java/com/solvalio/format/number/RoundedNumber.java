package com.solvalio.format.number;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * provides rounding of floating point value given a fixed
 * number of decimal places.
 *
 */
public class RoundedNumber {
	private int scale;
	private String value;
	
	public RoundedNumber(int digitScale, String number) {
		this.scale = digitScale;
		value = number;
	}

	/**
	 * add the correct rounding and then have BigDecimal render the rounded string
	 */
	public String render() {
		// The string is parsed as a double first, so the binary value is rounded, not the decimal
		// text: 0.125 is exact, but "1.005" with scale 2 gives 1, not 1.01.
		BigDecimal bigDecimal = new BigDecimal(Double.parseDouble(this.value));
		// Trailing zeros are removed, so the output can have fewer than scale digits: 1.50 renders
		// as "1.5".
		return bigDecimal.setScale(scale, RoundingMode.HALF_UP)
				.stripTrailingZeros().toPlainString();
	}
	
	
}
