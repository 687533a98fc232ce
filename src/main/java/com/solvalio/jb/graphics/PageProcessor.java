/*
 * Contract for an action run on a single page, which may fail with PDFException.
 */
package com.solvalio.jb.graphics;

import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;

public interface PageProcessor {
	public void process(PdfPage page) throws PDFException;
}
