package com.solvalio.kb.format.part;

import com.solvalio.kb.format.FormatContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Pattern which extracts the given number of digits of the year from a date
 */
public class YearFormat implements DateTimeToken {

	private int digits;
	
	public YearFormat(int n) {
		digits = n;
	}
	
	@Override
	public String format(FormatContext ctx) {
		// Any digit count other than 4 gives a two-digit year, so 3 yields "yy".
		Calendar c = ctx.getCalendar();
		if (c != null) {
			String pattern = "yy";
			if (digits == 4) {
				pattern = "yyyy";
			}
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			return f.format(c.getTime());
		}
		return null;
	}

}
