/*
 * Renders the seconds of the context's calendar in one or two digits, optionally followed by a
 * point and fraction digits taken from the milliseconds. The fraction width is set after
 * construction. addDecimalPoint must be called exactly once before any addFractionDigit, and each
 * addFractionDigit call widens the fraction by one digit.
 */
package com.solvalio.kb.format.part;

import com.solvalio.format.FormatVisitor.FormatException;
import com.solvalio.kb.format.FormatContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SecondsToken implements DateTimeToken {
	
	private int digits;
	private boolean decimalSeen;
	private int fractionDigits;

	public SecondsToken(int count) {
		this.digits = count;
	}

	@Override
	public String format(FormatContext context) {
		Calendar calendar = context.getCalendar();
		if (calendar != null) {
			String format = "s";
			if (digits == 2) {
				format = "ss";
			}
			// Fraction digits are taken from the milliseconds and added as literal digits.
			if( this.fractionDigits > 0 ){
				format += ".";
				// Adding 1000 and then dropping the first character zero-pads milliseconds to
				// three digits: 7 ms gives 1007, then 007.
				String millis = String.valueOf(1000 + calendar.get(Calendar.MILLISECOND)).substring(1);
				for( int c = 0; c < this.fractionDigits; c++ ){
					// Places after the third are filled with 0, so four places at 45 ms give
					// .0450. Digits are not pattern letters, so SimpleDateFormat prints them
					// literally.
					format += c < 3 ? millis.charAt(c) : '0';
				}
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);

			return dateFormat.format(calendar.getTime());
		}
		return null;
	}

	public void addDecimalPoint() throws FormatException {
		if( !this.decimalSeen ){
			this.decimalSeen = true;
		}else{
			// A second decimal point in the same seconds token is rejected.
			throw new FormatException("invalid decimal point");
		}
		
	}

	public void addFractionDigit() throws FormatException {
		if( this.decimalSeen ){
			this.fractionDigits += 1;
		}else{
			// A fraction digit before any decimal point is rejected.
			throw new FormatException("invalid decimal point");
		}
	}
}
