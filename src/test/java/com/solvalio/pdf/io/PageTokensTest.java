package com.solvalio.pdf.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.GregorianCalendar;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class PageTokensTest {

	/** Page 5 of 10 with start page 3 and shift 1 gives 3; the total after it gets the same shift: 8. */
	@Test
	void totalAfterShiftedPageIsShiftedWhenAnotherTokenComesFirst() {
		Hashtable<String, Object> options = new Hashtable<String, Object>();
		options.put(PageTokens.FILENAME_KEY, "report.pdf");
		options.put(PageTokens.PAGE_NUMBER_KEY, "5");
		options.put(PageTokens.PAGE_COUNT_KEY, "10");
		options.put(PageTokens.START_PAGE_KEY, "3");
		options.put(PageTokens.CALENDAR_KEY, new GregorianCalendar());
		// $filename is expanded first, so the shifted $page is not the first token, which is the
		// case this test covers.
		assertEquals("report.pdf: 3 of 8", PageTokens.expandTokens("$filename: $page<<1,false>> of $totalpages", options));
	}
}
