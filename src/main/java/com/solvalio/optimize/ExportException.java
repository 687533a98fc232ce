/*
 * A PDFException subtype carrying only a message, passed straight to its base class.
 */
package com.solvalio.optimize;

import com.solvalio.pdf.PDFException;

public class ExportException extends PDFException {

	private static final long serialVersionUID = 1L;

	public ExportException(String message) {
		super(message);
	}

}
