/*
 * Keeps the first page on its own and pairs the pages after it. Each page number is moved down one
 * before pairing, and a pair's end only goes past its start when that start is above zero. The
 * class also reports its own viewer mode and fixed row and column values.
 */
package com.solvalio.viewer.layout;

import com.solvalio.viewer.PdfViewerPanel;

public class CoverPageLayout extends FacingPageLayout {
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getViewerMode() {
		return PdfViewerPanel.MODE_COVER_CONTINUOUS;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getRowOfPage(int page) {
		if (page == 1) {
			return 1;
		} else {
			return 2;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getColumnOfPage(int page) {
		if (page == 2) {
			return 1;
		} else {
			return 2;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isRightPageIndex(int page) {
		if (page % 2 == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int pairStartIndex(int page) {
		// Example: 1 gives 0; 2 and 3 give 1; 4 and 5 give 3.
		page--;
		return (page % 2 == 1 || page == 0) ? page : page - 1;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int pairEndIndex(PdfViewerPanel viewer, int page) {
		int left = pairStartIndex(page);
		// right page of facing pair (if exists)
		if (left > 0 && left + 1 < viewer.getRootPane().getContentPane().getComponentCount()) {
			return left + 1;
		} else {
			return left;
		}
	}
}
