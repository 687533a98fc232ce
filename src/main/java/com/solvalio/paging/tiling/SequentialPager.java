/*
 * Splits a PagedSheet into pages that each take as many rows and columns as fit the scaled page
 * size. All column bands of a row band are covered before the next rows. The nextRow and nextCol
 * fields carry the position between nextPage calls.
 */
package com.solvalio.paging.tiling;

import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.paging.PageBlock;

import java.awt.Dimension;
import java.util.NoSuchElementException;

/**
 * break a worksheet into pages, moving across the columns before stepping down to the next rows.
 *
 */
public class SequentialPager  extends PageIterator {

	private int nextRow = 0;
	private int nextCol = 0;
	private PagedSheet source;

	public SequentialPager(PagedSheet source) {
		this.source = source;
	}

	@Override
	public PageBlock nextPage(Dimension pageSize, WorksheetRenderer r)
			throws PDFException, OfficeException {
		if (!hasNext()) throw new NoSuchElementException();

		float scale = source.getScale();
			// The first row and column are always taken, even if on their own they exceed the
			// page.
			float x = source.columnWidth(nextCol);
			float y= source.rowHeight(nextRow);
			int firstRow = nextRow++;
			int firstCol = nextCol++;
			long nextBreak = Long.MAX_VALUE;
			// The first break in list order that is greater than nextRow ends this page's rows.
			for (Long next : source.getPageBreaks()) {
				if (nextRow < next) { nextBreak = next; break; }
			}

			while (nextRow < source.rowCount() && nextRow < nextBreak && (y + source.rowHeight(nextRow)) * scale  <= pageSize.getHeight()) {
				y += source.rowHeight(nextRow);
				nextRow += 1;
			}
			while (nextCol < source.columnCount() && (x + source.columnWidth(nextCol)) * scale <= pageSize.getWidth()) {
				x += source.columnWidth(nextCol);
				nextCol += 1;
			}

			// nextRow and nextCol are now one past the last row and column taken.
			PageBlock page = source.buildPage(firstRow, firstCol, nextRow, nextCol, r);
			// Example: with 10 columns, a page ending before column 6 keeps the same rows for the
			// next call, starting at column 6. Once the columns run out, columns restart at 0 and
			// the rows move on.
			if (nextCol < source.columnCount()) {
				nextRow = firstRow;
			} else {
				nextCol = 0;
			}
			if (scale  == 1)
				return page;
			else
				return new ScaledPageBlock(page, scale);
	}

	/**
	 * Only rows are checked; nextPage itself resets column progress.
	 */
	@Override
	public boolean hasNext() {
		if (nextRow < source.rowCount()) return true;
		return false;
	}

}
