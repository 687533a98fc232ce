/*
 * Renders the month of the context's calendar, or returns null when there is no calendar.
 */
package com.solvalio.kb.format.part;

import com.solvalio.kb.format.FormatContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ShortMonthToken implements DateTimeToken {

	private int count;

	public ShortMonthToken(int count) {
		this.count = count;
	}

	@Override
	public String format(FormatContext context) {
		Calendar calendar = context.getCalendar();
		if (calendar != null) {
			String format = "M";
			// Count 2 gives MM, 3 the short name, and 4 and 5 the full name; any other count falls
			// back to M.
			switch (count) {
			case 2:
				format = "MM";
				break;
			case 3:
				format = "MMM";
				break;
			case 4:
			case 5:
				format = "MMMM";
				break;
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			String value = dateFormat.format(calendar.getTime());
			// Count 5 keeps only the first letter of the full name, so in English March becomes M.
			if (count == 5) {
				value = value.substring(0, 1);
			}
			return value;
		}
		return null;
	}

}
