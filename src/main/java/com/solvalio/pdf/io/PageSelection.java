package com.solvalio.pdf.io;

import java.util.List;

/**
 * The pages chosen for printing (1-based page numbers, in the order given) and how they are
 * put on sheets. getPageCount is the number of sheets; getIndicesFor gives the page numbers
 * printed on a sheet, -1 for an empty slot.
 */
public abstract class PageSelection extends PageRange {
	protected final List<Integer> pages;
	protected final int pagesPerSheet;

	protected PageSelection(List<Integer> pages, int pagesPerSheet) {
		// The first and last listed pages become start and end; an empty list gives 1 to 0, which
		// is no pages.
		super(pages.isEmpty() ? 1 : pages.get(0), pages.isEmpty() ? 0 : pages.get(pages.size() - 1));
		// The list is kept, not copied, so later changes to it show here.
		this.pages = pages;
		this.pagesPerSheet = Math.max(1, pagesPerSheet);
	}

	/** The page numbers on the given sheet (0-based), one per slot, -1 for an empty slot. */
	public abstract int[] getIndicesFor(int sheet);

	@Override
	public abstract int getPageCount();

	@Override
	public int getPagesPerSheet() {
		return pagesPerSheet;
	}

	@Override
	public int[] getPagesForSheet(int sheet) {
		return getIndicesFor(sheet);
	}

	/** The number of sheets. */
	public int getSize() {
		return getPageCount();
	}

	/** The number of pages chosen. */
	public int getRangeCount() {
		return pages.size();
	}

	/** The sheet (0-based) on which the page with the given number is printed; 0 when it is on none. */
	public Integer toPageIndex(int pageNumber) {
		int count = getPageCount();
		for (int sheet = 0; sheet < count; sheet++) {
			int[] onSheet = getIndicesFor(sheet);
			for (int i = 0; i < onSheet.length; i++) {
				if (onSheet[i] == pageNumber)
					return Integer.valueOf(sheet);
			}
		}
		// A page that is not found also gives 0, the same as the first sheet.
		return Integer.valueOf(0);
	}
}
