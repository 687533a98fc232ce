package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFDocument;

import java.awt.print.PageFormat;

/**
 *  Prepares a document for printing
 */
public interface DocumentPrintPreparer {
	
	/**
	 * Prepares a document for printing 
	 * @param doc document to print
	 * @param handleMarkup whether markup annotations are handled
	 * @param pageFormat the page format
	 * @return the document that shall be used for printing
	 * @throws PDFException if the document cannot be prepared
	 */
	IPDFDocument preparePrint(IPDFDocument doc, boolean handleMarkup, PageFormat pageFormat) throws PDFException;
}
