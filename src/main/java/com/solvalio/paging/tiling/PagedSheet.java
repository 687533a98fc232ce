package com.solvalio.paging.tiling;

import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.paging.PageBlock;

import java.util.List;

public interface PagedSheet  {

	float rowHeight(int index) throws OfficeException;
	float columnWidth(int index) throws OfficeException;
	
	int rowCount();
	int columnCount();
	
	/**
	 * maxRow and maxCol are exclusive: SequentialPager passes the first row and column not placed
	 * on the page.
	 */
	PageBlock buildPage(int minRow, int minColumn, int maxRow, int maxCol, WorksheetRenderer r) throws PDFException, OfficeException;
	
	/**
	 * determine whether pages are produced by the sequential pager instead of the grid pager.
	 */
	boolean usesDownThenOver();

	int getFirstRow();
	int getFirstColumn();

	int getLastRow();
	int getLastColumn();
	
	/**
	 * SequentialPager expects ascending order.
	 */
	List<Long> getPageBreaks();
	
	float getScale();


}
