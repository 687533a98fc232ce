/*
 * Checked exception that callers must catch or declare; it always carries the same fixed message
 * about an invalid PDF object type.
 */
package com.solvalio.pdf.io;

public class InvalidPdfObjectException extends Exception {
	
	public InvalidPdfObjectException(){
		super("Invalid Type of PDF Object."); //$NON-NLS-1$
	}
}
