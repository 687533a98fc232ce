package com.solvalio.tb.pdfx.checks;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.pdfua.Labeled;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

/**
 * One step in a PDF/X compliance run; problems go to the report rather than being thrown.
 */
public interface ComplianceCheck extends Labeled {
	/**
	 * Perform a compliance check against a standard.
	 * @param doc Document to check.
	 * @param report Report for errors found during check.
	 * @throws PDFException 
	 * @throws ConformanceException 
	 */
	void check(PdfaDocument doc, ErrorHandler report) throws PDFException, ConformanceException; 
}
