/*
 * Exposes a layer's title and visibility; both reads may throw PDFException.
 */
package com.solvalio.pdf.model;

import com.solvalio.pdf.PDFException;

public interface Layer2 {
	String getTitle() throws PDFException;

	boolean isVisible() throws PDFException;
}
