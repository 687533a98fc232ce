/*
 * Single unit of conversion work that may fail with conformance or PDF errors.
 */
package com.solvalio.tb.parser;

import com.solvalio.pdf.PDFException;

public interface ConversionStep
{
	void execute() throws ConformanceException, PDFException;
}
