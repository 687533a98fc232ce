package com.solvalio.pdf.io;

import java.util.List;

/**
 * Pages put on sheets in order, pagesPerSheet to a sheet; the last sheet may have empty slots.
 * Reversed, the pages are taken from the last one.
 */
public class ListPageSelection extends PageSelection {

	public ListPageSelection(List<Integer> pages, int pagesPerSheet) {
		super(pages, pagesPerSheet);
	}

	@Override
	public int getPageCount() {
		// Rounds up: 5 pages at 2 per sheet give 3 sheets.
		return (pages.size() + pagesPerSheet - 1) / pagesPerSheet;
	}

	@Override
	public int[] getIndicesFor(int sheet) {
		int[] res = new int[pagesPerSheet];
		for (int slot = 0; slot < pagesPerSheet; slot++) {
			int pos = sheet * pagesPerSheet + slot;
			// Positions past the last page are empty slots (-1); reversed, position 0 is the last
			// page.
			if (pos < 0 || pos >= pages.size())
				res[slot] = -1;
			else
				res[slot] = pages.get(isReverse() ? pages.size() - 1 - pos : pos).intValue();
		}
		return res;
	}
}
