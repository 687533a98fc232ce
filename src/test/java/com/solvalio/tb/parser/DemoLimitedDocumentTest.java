package com.solvalio.tb.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.model.PageEntry;

import java.util.List;

import org.junit.jupiter.api.Test;

public class DemoLimitedDocumentTest {

	/**
	 * Replaces the description of a hidden result; the name stays.
	 */
	private static final String HIDDEN = "Details not available in DEMO MODE";

	/**
	 * In demo mode the report keeps every result but hides the details of some of them once more
	 * than ten have been seen; a licensed report (plain ErrorHandler) keeps all details.
	 */
	@Test
	public void demoModeHidesSomeDetails() {
		ErrorHandler demo = new DemoLimitedDocument(null, null, null);
		ErrorHandler full = new ErrorHandler(null, null, null);
		// Forty distinct descriptions, so none is merged as a duplicate and the count is well past
		// ten.
		for (int i = 0; i < 40; i++) {
			demo.addResult(new PageEntry("Fonts", "Font F" + i + " is not embedded", 1, true));
			full.addResult(new PageEntry("Fonts", "Font F" + i + " is not embedded", 1, true));
		}

		List<PageInfo> demoPages = demo.getPages();
		assertEquals(40, demoPages.size());
		int hidden = 0;
		for (PageInfo p : demoPages) {
			if (HIDDEN.equals(p.getDescription()))
				hidden++;
			assertEquals("Fonts", p.getName());
		}
		// Only the bounds are asserted, not which or how many results are hidden.
		assertTrue(hidden > 0 && hidden < 40, "hidden: " + hidden);

		for (PageInfo p : full.getPages())
			assertTrue(p.getDescription().startsWith("Font F"));
	}

	/**
	 * Equal results are kept once; the demo limit does not apply to a short report.
	 */
	@Test
	public void repeatedResultIsKeptOnce() {
		ErrorHandler demo = new DemoLimitedDocument(null, null, null);
		demo.addResult(new PageEntry("Actions", "JavaScript action", 2, true));
		demo.addResult(new PageEntry("Actions", "JavaScript action", 2, true));
		// Page -1 marks a document-level message.
		demo.addMessage("Metadata", "XMP metadata missing", -1);

		List<PageInfo> pages = demo.getPages();
		// Two entries: the repeated addResult collapses into one.
		assertEquals(2, pages.size());
		// sorted by page number: the document-level entry comes first
		assertEquals(-1, pages.get(0).getPageNumber());
		assertEquals("JavaScript action", pages.get(1).getDescription());
		assertTrue(!demo.isClean());
	}
}
