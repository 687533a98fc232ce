package com.solvalio.db;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;

import java.io.InputStream;

/**
 * Static helpers that create documents with the current license state.
 * 
 */
public class PreflightSupport {
	
	/**
	 * Creates a new empty document.
	 * 
	 * @return a new empty document.
	 * 
	 * @throws PDFException if an error parsing the document occurs.
	 */
	public static ProcessDocument newDocument() throws PDFException {
		// The returned document already carries the license state last stored in Preflight, so set
		// the state before calling this.
		return Preflight.newEmptyDocument();
	}
	
	/**
	 * Create a document from input stream and with given password.
	 * 
	 * @param ins the input stream from which to open the file
	 * @param pass the password -- necessary if the document is encrypted
	 * 
	 * @throws PDFException if an error parsing the document occurs.
	 */
	public static ProcessDocument openDocument(InputStream ins, IPassword pass) throws PDFException {
		// The stream is parsed here, and the shared license state is applied to the result before
		// it is returned.
		return Preflight.openDocument(ins, pass);
	}
	
	/**
	 * Replaces the shared state used by every document created afterwards. Documents that already
	 * exist keep the state they were given.
	 */
	public static void setLicenseState(int licenseState) {
		Preflight.setLicenseState(licenseState);
	}
}
