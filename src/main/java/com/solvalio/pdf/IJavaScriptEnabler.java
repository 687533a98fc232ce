package com.solvalio.pdf;

import com.solvalio.pdf.dom.IPDFDocument;

/**
 * Decides whether JavaScript is run for a document. Installed through
 * {@link JavaScriptSettings#setJSEnabler(IJavaScriptEnabler)}.
 */
public interface IJavaScriptEnabler {
	/**
	 * Returns true when JavaScript should be enabled for the given document.
	 */
	boolean shouldEnableJS(IPDFDocument document);
}
