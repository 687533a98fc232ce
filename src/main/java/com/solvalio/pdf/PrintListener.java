package com.solvalio.pdf;

import com.solvalio.pdf.dom.IPDFDocument;

/**
 * Told before each page of a document is printed.
 */
public interface PrintListener {
	/**
	 * Called before each page prints, with that page's index.
	 */
	public void pagePrinting(IPDFDocument document, int pageIndex);
}
