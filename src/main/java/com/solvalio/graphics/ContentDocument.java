/*
 * A ProcessDocument that adds pages at its end and hands back its single page when that page is a
 * StampPage.
 */
package com.solvalio.graphics;

import com.solvalio.n.thumbnail.StampPage;
import com.solvalio.pdf.PDFException;

public class ContentDocument extends ProcessDocument {

	public ContentDocument() throws PDFException {
	}

	public void appendPage(PdfPage page) throws PDFException {
		placePage(page, -1);
	}

	public StampPage getContentPage() {
		// Null when there is not exactly one page or that page is not a StampPage.
		if (getPageCount() == 1 && getPage(0) instanceof StampPage)
			return (StampPage) getPage(0);
		return null;
	}
}
