/*
 * Wraps a ZipException as a PDFException, keeping its message and the exception as cause.
 */
package com.solvalio.pdf.io2;

import com.solvalio.pdf.PDFException;

import java.util.zip.ZipException;

public class ZipStreamException extends PDFException {

	public ZipStreamException(ZipException e) {
		super(e.getMessage(), e);
	}

}
