package com.solvalio.rb.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;

/**
 * A page whose index is fixed at construction rather than looked up.
 */
public class IndexedPage extends BasePage {

	private int pageIndex;

	/**
	 * Constructs a new IndexedPage object
	 * 
	 * @param doc
	 *            the parent document
	 * @param pi
	 *            the PageInfo for the page
	 * @param dic
	 *            the page dictionary
	 * @param index
	 *            the page index
	 * @throws PDFException
	 */
	public IndexedPage(PDFDocumentBase doc, PageInfo pi, PdfDictionary dic, int index) throws PDFException {
		// The superclass takes the dictionary before the page info, unlike this constructor's
		// order.
		super(doc, dic, pi);
		pageIndex = index;
	}

	/**
	 * Gets the page index.
	 */
	@Override
	public int getPageIndex() {
		return pageIndex;
	}
}
