/*
 * Produces exactly one page holding rows 0 to rowCount and columns 0 to columnCount, shrunk so the
 * sheet's non-empty area fits the page. nextPage computes the scale, marks the iterator done and
 * wraps the built block in a ScaledPageBlock, so hasNext turns false after the first call.
 */
package com.solvalio.paging.tiling;

import com.solvalio.office.OfficeException;
import com.solvalio.paging.PageBlock;
import com.solvalio.pdf.PDFException;
import com.solvalio.util.LicenseValidator;

import java.awt.Dimension;
import java.util.NoSuchElementException;

public class FitPageIterator extends PageIterator {
	
	private PagedSheet sheet;
	private boolean done = false;
	
	public FitPageIterator(PagedSheet sheet) {
		this.sheet = sheet;
	}

	@Override
	public PageBlock nextPage(Dimension pageSize, WorksheetRenderer renderer) throws PDFException, OfficeException {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
	
		double scale = scaleToPage(pageSize);
		// Capped at 1 so a small sheet is never enlarged.
		if (scale > 1.0) scale = 1.0;
		
		// Set before buildPage, so a build that throws still ends the iteration.
		done = true;
		PageBlock retval = sheet.buildPage(0, 0, sheet.rowCount(), sheet.columnCount(), renderer);
		
		return new ScaledPageBlock(retval, scale);
	}

	private double scaleToPage(Dimension pageSize) throws OfficeException {
		if (pageSize.width <= 0 || pageSize.height <= 0) {
			LicenseValidator.rethrowIfDev(new IllegalArgumentException("can't scale to non-positive width/height: " + pageSize));
			return 1.0f;
		}
		
		// find the column widths
		double totalWidth = 0.0;
		int startCol = sheet.getFirstColumn();
		int lastCol = sheet.getLastColumn();
		for (int i = startCol; i <= lastCol; ++i) {
			totalWidth += sheet.columnWidth(i);
		}
		double hScale = 1.0;
		if (totalWidth > 0.0) hScale = pageSize.width / totalWidth;
		
		double totalHeight = 0.0;
		int startRow = sheet.getFirstRow();
		int lastRow = sheet.getLastRow();
		for (int i = startRow; i <= lastRow; ++i) {
			totalHeight += sheet.rowHeight(i);
		}
		double vScale = 1.0;
		if (totalHeight > 0.0) vScale = pageSize.height / totalHeight;

		// The smaller ratio wins so both directions fit; e.g. a 500x700 page with columns
		// totalling 1000 and rows totalling 400 gives min(1.75, 0.5) = 0.5.
		return Math.min(vScale, hScale);
	}
	
	@Override
	public boolean hasNext() {
		return !done;
	}

}
