package com.solvalio.sb.indirect;

import com.solvalio.pdf.objects.PdfObject;

/**
 * The PDF value held by an {@link IndirectObject}.
 */
public interface ObjectContent {
	/** The value written as the body of the indirect object; never null. */
	PdfObject getPdfObject();

	/** Same as {@link #getPdfObject()}. */
	default PdfObject getObject() {
		// Kept as an alias so callers of either name get the same value.
		return getPdfObject();
	}
}
