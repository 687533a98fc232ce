package com.solvalio.tb.operators;

import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.pdfua.Labeled;

/**
 * This interface is implemented by PDF/x and PDF/A related checks that deal with the graphics state and text operators in content streams.
 */
public interface OperatorCheck extends Labeled {
	
	/**
	 * Validate the content operator. If the operator violates a PDF/X or PDF/A rule, create an error with a human friendly message and add it to the
	 * specified page.
	 */
	void checkOperator(ContentOperator co, ErrorHandler errors, int i);
}
