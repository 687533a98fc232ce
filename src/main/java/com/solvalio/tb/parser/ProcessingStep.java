package com.solvalio.tb.parser;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.Context2;

/**
 * A step that processes a document context.
 */
public interface ProcessingStep {
	/**
	 * Implementations signal unreadable PDF content by throwing PDFException.
	 */
	public void process(Context2 document) throws PDFException;
}
