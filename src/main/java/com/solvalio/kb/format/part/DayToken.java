/*
 * Renders the day of the context's calendar with SimpleDateFormat, or returns null when there is
 * no calendar.
 */
package com.solvalio.kb.format.part;

import com.solvalio.kb.format.FormatContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DayToken implements DateTimeToken {

	private int count;

	public DayToken(int count) {
		this.count = count;
	}

	@Override
	public String format(FormatContext context) {
		Calendar calendar = context.getCalendar();
		if (calendar != null) {
			String format = "d";
			// Count 2 gives dd, 3 the short weekday name and 4 the full weekday name; any other
			// count falls back to d.
			switch (count) {
			case 2:
				format = "dd";
				break;
			case 3:
				format = "E";
				break;
			case 4:
				format = "EEEE";
				break;
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			return dateFormat.format(calendar.getTime());
		}
		return null;
	}
}
