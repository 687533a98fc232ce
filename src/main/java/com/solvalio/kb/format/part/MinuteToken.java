/*
 * Renders the minute of the context's calendar with SimpleDateFormat, or returns null when there
 * is no calendar.
 */
package com.solvalio.kb.format.part;

import com.solvalio.kb.format.FormatContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MinuteToken implements DateTimeToken {

	private int count;

	public MinuteToken(int count) {
		this.count = count;
	}

	@Override
	public String format(FormatContext context) {
		Calendar calendar = context.getCalendar();
		if (calendar != null) {
			String format = "m";
			// Any count above 1 pads to two digits, so 7 minutes gives 07; count 1 gives 7.
			if (count > 1) {
				format = "mm";
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);

			return dateFormat.format(calendar.getTime());
		}
		return null;
	}
}
