/*
 * Common base of the layout nodes: a set of drawing resources plus visitor dispatch through
 * accept.
 */
package com.solvalio.document.layout;

import com.solvalio.ooxml.drawing3.DrawingResources;
import com.solvalio.pdf.PDFException;

public interface LayoutElement {

	public void accept(PageVisitor visitor) throws PDFException;

	public DrawingResources getStyle();
}
