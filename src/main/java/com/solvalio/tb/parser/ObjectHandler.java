/*
 * Receives one parsed PdfObject and the ErrorHandler to which findings go.
 */
package com.solvalio.tb.parser;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;

public interface ObjectHandler {
	public void handleObject(PdfObject obj, ErrorHandler handler) throws PDFException;
}
