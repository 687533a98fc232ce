/*
 * Renders the month of the context's calendar as a number or name, or returns null when there is
 * no calendar.
 */
package com.solvalio.kb.format.part;

import com.solvalio.kb.format.FormatContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MonthNameToken implements DateTimeToken {
	
	private int count;

	public MonthNameToken(int count) {
		this.count = count;
	}

	@Override
	public String format(FormatContext context) {
		Calendar calendar = context.getCalendar();
		if (calendar != null) {
			String format = "M";
			// Count 2 gives MM, 3 and 4 the short name, 5 the full name; any other count falls
			// back to M.
			switch (count) {
			case 2:
				format = "MM";
				break;
			case 3:
			case 4:
				format = "MMM";
				break;
			case 5:
				format = "MMMM";
				break;
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			String value = dateFormat.format(calendar.getTime());
			// Count 3 keeps only the first letter of the short name, so in English Jan becomes J.
			if (count == 3) {
				value = value.substring(0, 1);
			}
			return value;
		}
		return null;
	}
	
	public int getCount(){
		return this.count;
	}
}
