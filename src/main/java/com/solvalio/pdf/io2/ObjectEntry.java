package com.solvalio.pdf.io2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

/**
 * Table entry giving the way the object for a reference is obtained.
 */
public interface ObjectEntry {
	/** The object with all its strings and streams decrypted. */
	PdfObject resolveObject(DocumentParser store, StandardSecurityHandler securityHandler, PdfReference reference) throws PDFException;

	/** The object with its strings decrypted. */
	PdfObject getObject(DocumentParser store, StandardSecurityHandler securityHandler, PdfReference reference) throws PDFException;

	/** The object decrypted except for its Contents entry. */
	PdfObject getObjectUncached(DocumentParser store, StandardSecurityHandler securityHandler, PdfReference reference) throws PDFException;

	/** Checks that the object can be read; throws if it cannot. */
	void ensureLoaded(DocumentParser cosDocument, PdfReference pdfReference) throws PDFException;
}
