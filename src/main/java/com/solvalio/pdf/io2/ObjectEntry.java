package com.solvalio.pdf.io2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

/**
 * Table entry giving the way the object for a reference is obtained.
 */
public interface ObjectEntry {
	PdfObject loadObject(DocumentParser store, StandardSecurityHandler securityHandler, PdfReference reference) throws PDFException;

	PdfObject resolveObject(DocumentParser store, StandardSecurityHandler securityHandler, PdfReference reference) throws PDFException;

	PdfObject fetchObject(DocumentParser store, StandardSecurityHandler securityHandler, PdfReference reference) throws PDFException;

	void releaseObject(DocumentParser cosDocument, PdfReference pdfReference) throws PDFException;
}
