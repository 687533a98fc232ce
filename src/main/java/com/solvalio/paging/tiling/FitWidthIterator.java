/*
 * Pages down the sheet with every column on every page, scaled so all columns fit the page width.
 * Each nextPage starts at rowCursor, takes rows while their scaled height fits, and leaves the
 * cursor on the first row not taken; hasNext holds until the cursor reaches rowCount.
 */
package com.solvalio.paging.tiling;

import com.solvalio.office.OfficeException;
import com.solvalio.paging.PageBlock;
import com.solvalio.pdf.PDFException;
import com.solvalio.util.LicenseValidator;

import java.awt.Dimension;
import java.util.NoSuchElementException;

public class FitWidthIterator extends PageIterator {
	
	private PagedSheet sheet;
	private int rowCursor = 0;
	
	public FitWidthIterator(PagedSheet sheet) {
		this.sheet = sheet;
	}

	@Override
	public PageBlock nextPage(Dimension pageSize, WorksheetRenderer renderer) throws PDFException, OfficeException {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
	
		double scale = scaleToWidth(pageSize.width);
		if (scale > 1.0) scale = 1.0;
		
		// The first row is always taken, even if taller than the page, so the cursor always
		// advances.
		float pageHeight = sheet.rowHeight(rowCursor);
		int start = rowCursor++;
		
		// E.g. scale 0.5, page height 300, rows of 200: 400*0.5=200 and 600*0.5=300 fit,
		// 800*0.5=400 doesn't, so three rows.
		while (rowCursor < sheet.rowCount() && (pageHeight + sheet.rowHeight(rowCursor)) * scale <= pageSize.getHeight()) {
			pageHeight += sheet.rowHeight(rowCursor);
			rowCursor++;
		}
		
		PageBlock retval = sheet.buildPage(start, 0, rowCursor, sheet.columnCount(), renderer);
		
		return new ScaledPageBlock(retval, scale);
	}

	private double scaleToWidth(int width) throws OfficeException {
		if (width <= 0) {
			LicenseValidator.rethrowIfDev(new IllegalArgumentException("can't scale to non-positive width"));
			return 1.0;
		}
		
		// find the column widths
		double totalWidth = 0.0;
		for (int i = 0; i < sheet.columnCount(); ++i) {
			totalWidth += sheet.columnWidth(i);
		}
		if (totalWidth == 0.0) return 1.0;

		return width / totalWidth;
	}
	
	@Override
	public boolean hasNext() {
		if (rowCursor < sheet.rowCount()) {
			return true;
		} else {
			return false;
		}
	}

}
