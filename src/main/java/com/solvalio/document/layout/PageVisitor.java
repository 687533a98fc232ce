/*
 * Visitor with one callback for each layout node kind, and each node's accept calls the matching
 * method; the shape and image callbacks declare no PDFException.
 */
package com.solvalio.document.layout;

import com.solvalio.pdf.PDFException;

public interface PageVisitor {

	public void visitPage(Page page) throws PDFException;

	public void visitText(TextElement el) throws PDFException;

	public void visitShape(ShapeElement el);

	public void visitFrame(FrameElement el) throws PDFException;

	public void visitImage(ImageElement el);

}
