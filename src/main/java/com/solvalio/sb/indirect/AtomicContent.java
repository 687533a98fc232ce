package com.solvalio.sb.indirect;

import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;

/**
 * Content without references to other objects (numbers, strings, names, null).
 */
public class AtomicContent implements ObjectContent {
	private final PdfObject value;

	/**
	 * A null value is allowed and stored as is.
	 */
	public AtomicContent(PdfObject value) {
		this.value = value;
	}

	@Override
	public PdfObject getPdfObject() {
		// Null is written as PdfNull, so the result is never null. A fresh PdfNull is made on each
		// call.
		return value != null ? value : new PdfNull();
	}
}
