/*
 * Holds an already parsed object as an object entry. Loading does nothing, and every lookup
 * returns the stored value without using the parser, handler or reference.
 */
package com.solvalio.pdf.io2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

public class DirectObjectResolver implements ObjectEntry {
	/**
	 * Public and mutable, so reassigning it changes what every later lookup returns.
	 */
	public PdfObject value;

	public DirectObjectResolver(PdfObject value) {
		this.value = value;
	}

	@Override
	public void ensureLoaded(DocumentParser parser, PdfReference reference) throws PDFException {
		// no-op
	}

	@Override
	public PdfObject resolveObject(DocumentParser parser, StandardSecurityHandler handler, PdfReference reference)
			throws PDFException {
		return value;
	}

	public PdfObject getValue() {
		return value;
	}

	@Override
	public PdfObject getObject(DocumentParser parser, StandardSecurityHandler handler, PdfReference reference)
			throws PDFException {
		// Cached and uncached lookups behave the same because there is no cache to bypass.
		return resolveObject(parser, handler, reference);
	}

	@Override
	public PdfObject getObjectUncached(DocumentParser parser, StandardSecurityHandler handler, PdfReference reference)
			throws PDFException {
		return resolveObject(parser, handler, reference);
	}
}
