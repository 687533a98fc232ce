/*
 * Digit placeholder token built from 0, # or ?, where ? acts as # and any other text is rejected;
 * each call emits one character taken from the context, and only the 0 form pads when no character
 * is left.
 */
package com.solvalio.kb.format.part;

import com.solvalio.format.FormatVisitor.FormatException;
import com.solvalio.kb.format.FormatContext;
import com.solvalio.kb.format.Token;

public class DigitPlaceholder implements Token {

	private boolean zeroPadded;

	public DigitPlaceholder(String digit) throws FormatException {
		if (digit.equals("?")) {
			digit = "#";
		}
		if (digit.equals("0")) {
			zeroPadded = true;
		} else if (!digit.equals("#")) {
			throw new FormatException("invalid digit placeholder");
		}
	}

	@Override
	public String format(FormatContext ctx) {
		
		// In scientific mode the character at the decimal index of the format text is returned and
		// which - 1 is stored with setPosition; a negative index yields padding.
		if (ctx.isScientific()) {
			String digits = ctx.getFormatText();
			int which = ctx.getDecimalIndex();
			if (which < 0) {
				return zeroPadded ? "0" : "";
			}
			String digit = digits.substring(which, which + 1);
			ctx.setPosition(which - 1);
			return digit;
		}
		
		String digits = ctx.getFraction();
		int which = ctx.getPosition();
		// Past the end of the fraction digits, e.g. position 2 of "25", a 0 placeholder prints "0"
		// and # prints nothing.
		if (which >= digits.length()) {
			return zeroPadded ? "0" : "";
		}
		String digit = digits.substring(which, which + 1);
		ctx.setFractionPosition(which + 1);
		return digit;
	}

}
