/*
 * PDFException subtype; both constructors pass message and cause straight to the superclass.
 */
package com.solvalio.writer;

import com.solvalio.pdf.PDFException;

public class SigningException extends PDFException {

	public SigningException(String s) {
		super(s);
	}

	public SigningException(String s, Throwable e) {
		super(s, e);
	}
}
