package com.solvalio.tb.accessibility;

import com.solvalio.pdf.PDFException;

/**
 * Checks one structure element's subtree against a fixed tag grammar; the matcher is built for a
 * single element.
 */
public interface TreeMatcher {
	/**
	 * Returns true if this matcher can match it's own tag-tree
	 */
	boolean matches() throws PDFException;
}
