/*
 * Produces a sheet's pages one PageBlock at a time while hasNext is true. create picks the
 * strategy: the FitToPage and FitToWidth paging options are checked first, and otherwise the
 * sheet's usesDownThenOver chooses SequentialPager over GridPageIterator.
 */
package com.solvalio.paging.tiling;

import com.solvalio.office.ExcelConvertOptions;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.paging.PageBlock;

import java.awt.Dimension;

public abstract class PageIterator {

	public abstract PageBlock nextPage(Dimension pageSize, WorksheetRenderer r) throws PDFException, OfficeException;

	public abstract boolean hasNext();
	
	
	/**
	 * given a worksheet and the conversion options, get a PageIterator to generate pages of content.
	 */
	public static PageIterator create(PagedSheet source, ExcelConvertOptions options) {
		if (options.getPaging().equals(ExcelConvertOptions.Paging.FitToPage)) 
			return new FitPageIterator(source);

		if (options.getPaging().equals(ExcelConvertOptions.Paging.FitToWidth))
			return new FitWidthIterator(source);

		if (source.usesDownThenOver())
			return new SequentialPager(source);
		else
			return new GridPageIterator(source);
	}

}
