package com.solvalio.pdf;

import com.solvalio.pdf.dom.IPDFDocument;

/**
 * Simple enabler that gives the same answer for every document.
 */
public class JavaScriptEnabler implements IJavaScriptEnabler {
	private final boolean enabled;

	public JavaScriptEnabler(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean shouldEnableJS(IPDFDocument document) {
		// The document is ignored; the answer is fixed at construction.
		return enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
