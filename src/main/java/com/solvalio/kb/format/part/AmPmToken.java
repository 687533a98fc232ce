/*
 * Renders the AM/PM marker of the context's calendar with SimpleDateFormat pattern a, or returns
 * null when there is no calendar.
 */
package com.solvalio.kb.format.part;

import com.solvalio.kb.format.FormatContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AmPmToken implements DateTimeToken {

	private int width;

	public AmPmToken(int width) {
		this.width = width;
	}

	@Override
	public String format(FormatContext context) {
		Calendar calendar = context.getCalendar();
		if (calendar != null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("a");
			String value = dateFormat.format(calendar.getTime());
			// Width 3 is the A/P form, so only the first letter is kept, e.g. PM becomes P.
			if (width == 3) {
				value = value.substring(0, 1);
			}
			return value;
		}
		return null;
	}
}
