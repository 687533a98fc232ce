package com.solvalio.pdf.objects;

import com.solvalio.pdf.io2.DocumentParser;

/**
 * Something through which an object finds the document it was read from: the value that holds
 * it, or the reference it stands behind.
 */
public interface Parseable {

	/** The document this object belongs to, or null. */
	public DocumentParser getDocument();
}
