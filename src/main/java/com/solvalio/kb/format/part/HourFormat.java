/*
 * Hour token that renders the context calendar through SimpleDateFormat as H or HH (0–23), lowered
 * to h or hh (1–12) when isDateValid is true, so 14:05 gives "14" or "2"; no calendar yields null.
 */
package com.solvalio.kb.format.part;

import com.solvalio.kb.format.FormatContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HourFormat implements DateTimeToken {

	private int digits;
	
	public HourFormat(int n) {
		digits = n;
	}

	@Override
	public String format(FormatContext ctx) {
		Calendar c = ctx.getCalendar();
		if (c != null) {
			String pattern = "H";
			if (digits > 1) {
				pattern = "HH";
			}
			if (ctx.isDateValid()) {
				pattern = pattern.toLowerCase();
			}
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			return f.format(c.getTime());
		}
		return null;
	}
}
