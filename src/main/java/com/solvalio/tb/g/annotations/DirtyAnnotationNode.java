/*
 * Last child of an AnnotationNode: when flushed, it writes the page's content back only if that
 * annotation node reports a content change, and otherwise does nothing. It has no children.
 */
package com.solvalio.tb.g.annotations;

import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.ElementVisitor;
import com.solvalio.tb.parser.ConformanceException;

import java.util.Iterator;
import com.solvalio.tb.content.Element2;

public class DirtyAnnotationNode implements FlushableNode {
	private AnnotationNode annotation;
	@Override
	public Iterator<Element2> iterator() {
		return Element2.EMPTY;
	}
	@Override
	public void accept(ElementVisitor visitor) throws PDFException, ConformanceException {
		visitor.visit(this);
	}
	public AnnotationNode getAnnotation() {
		return annotation;
	}
	public DirtyAnnotationNode(AnnotationNode annotation) {
		this.annotation = annotation;
	}
	@Override
	public void flush() throws PDFException {
		if (annotation.isContentChanged()) {
			// Writes the page's edited content back into its Contents (flushPage would flatten
			// the page's form widgets instead).
			PdfPage page = (PdfPage)annotation.getPageInfo().page;
			// prepare must run before finishEditing, and the pair runs only for a changed page, so
			// unchanged pages are left as they are.
			ImagePlacer.prepare(page);
			ImagePlacer.finishEditing(page);
		}
	}

}
