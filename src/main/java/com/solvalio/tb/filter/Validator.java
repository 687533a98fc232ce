package com.solvalio.tb.filter;

import com.solvalio.pdf.PDFException;

/**
 * This interface provides an abstraction for simple validators.
 */
public interface Validator {
	/**
	 * Validates the given context.
	 * 
	 * @param context the context to validate.
	 * @throws PDFException Loading issue during filtering.
	 */
	void validate(FontContext context) throws PDFException;
}
