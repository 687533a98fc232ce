package com.solvalio.pdf.content;

import com.solvalio.pdf.PDFException;

/**
 * Thrown for an operator a content stream should not contain; processing goes on with
 * the next operator.
 */
public class UnrecognizedCommandException extends PDFException {
	public UnrecognizedCommandException(String message) {
		// Only a message is kept, no cause.
		super(message);
	}
}
