/*
 * Tiles the sheet into pages at sheet.getScale(), finishing a column band top to bottom before
 * moving right. Each nextPage takes rows up to the page height or the next page break, then
 * columns up to the page width, builds that block, then either resets the column cursor for the
 * next rows of the band or, at the bottom, resets the row cursor so the next band starts at row 0;
 * hasNext holds while columns remain.
 */
package com.solvalio.paging.tiling;

import com.solvalio.office.OfficeException;
import com.solvalio.paging.PageBlock;
import com.solvalio.pdf.PDFException;

import java.awt.Dimension;
import java.util.NoSuchElementException;

public class GridPageIterator extends PageIterator {

	private PagedSheet sheet;
	private int rowCursor = 0;
	private int columnCursor = 0;

	public GridPageIterator(PagedSheet sheet) {
		this.sheet = sheet;
	}
	
	@Override
	public PageBlock nextPage(Dimension pageSize, WorksheetRenderer renderer) throws PDFException, OfficeException {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		
		float scale = sheet.getScale();

		float pageWidth = sheet.columnWidth(columnCursor);
		float pageHeight = sheet.rowHeight(rowCursor);
		int startColumn = columnCursor++;
		int startRow = rowCursor++;
		
		long maxMerge = Long.MAX_VALUE;
		// Takes the first break above the cursor, so only an ascending list stops the page at the
		// nearest break.
		for (long boundary : sheet.getPageBreaks()) {
			if (rowCursor < boundary) {
				maxMerge = boundary;
				break;
			}
		}

		// add as many rows as will fit on a page
		while (rowCursor < sheet.rowCount()
				&& rowCursor < maxMerge
				&& (pageHeight + sheet.rowHeight(rowCursor)) * scale <= pageSize.getHeight()) {
			pageHeight += sheet.rowHeight(rowCursor);
			++rowCursor;
		}
		
		// for these added rows, add as many columns as will fit on the page
		while (columnCursor < sheet.columnCount()
				&& (pageWidth + sheet.columnWidth(columnCursor)) * scale <= pageSize.getWidth()) {
			pageWidth += sheet.columnWidth(columnCursor);
			++columnCursor;
		}

		PageBlock retval = sheet.buildPage(startRow, startColumn, rowCursor, columnCursor, renderer);
		
		if (rowCursor < sheet.rowCount()) {
			columnCursor = startColumn;
		} else {
			rowCursor = 0;
		}
		
		if (scale == 1) {
			return retval;
		} else {
			return new ScaledPageBlock(retval, scale);
		}
		
	}

	@Override
	public boolean hasNext() {
		if (columnCursor < sheet.columnCount()) {
			return true;
		} else {
			return false;
		}
	}

}
