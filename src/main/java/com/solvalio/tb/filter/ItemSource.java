package com.solvalio.tb.filter;

import com.solvalio.pdf.PDFException;

import java.util.List;

/**
 * This is an interface comprising a source of items.
 */
public interface ItemSource {
	/**
	 * Returns the font contexts that filters and rules are applied to.
	 */
	public List<FontContext> getItems() throws PDFException;
}
