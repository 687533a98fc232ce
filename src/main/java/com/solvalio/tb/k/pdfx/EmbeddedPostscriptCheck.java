/*
 * Reports one unlocated message each time checkStream is called, without reading the stream.
 * Deciding which streams count as embedded PostScript is left to the caller.
 */
package com.solvalio.tb.k.pdfx;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.tb.parser.ErrorHandler;

public class EmbeddedPostscriptCheck extends PdfxCheckBase {
	private final static String postscriptTitle = "Embedded Postscript commands found"; //$NON-NLS-1$

	public EmbeddedPostscriptCheck() {
	}

	@Override
	public String getDescription() {
		return "PDF/X does not permit the use of embedded Postscript commands."; //$NON-NLS-1$
	}

	@Override
	public void checkStream(PdfStream content, GraphicsState state, ErrorHandler errors, int pageIndex, PageResources pageResources, PageResourceManager resourceManager) throws PDFException {
		// Repeated calls on the same page add repeated messages, since nothing here removes
		// duplicates.
		errors.addMessage(postscriptTitle, "Embedded Postscript is present.", pageIndex); //$NON-NLS-1$
	}

}
