/*
 * Single query telling whether a document is linearized; reading the document may throw
 * PDFException.
 */
package com.solvalio.tb.g.nodes;

import com.solvalio.pdf.PDFException;

public interface LinearizationCheck {
	boolean isLinearized() throws PDFException;
}
