/*
 * Checked OfficeException raised when the styles part cannot be parsed, optionally carrying the
 * cause.
 */
package com.solvalio.bb.docx;

import com.solvalio.office.OfficeException;

public class StyleParseException extends OfficeException {

	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = 1L;


	public StyleParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public StyleParseException(String message) {
		super(message);
	}

}
