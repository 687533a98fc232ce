/*
 * Acts as the page-level element of the content tree. It reports check results to the error
 * handler as PageEntry records and forwards the flag and color-model calls to the document. It
 * passes itself to a visitor. Its iterator yields one ObjectWalker over the document catalog, then
 * one AnnotationNode per page, joined by a ChainedIterator. All other context data comes from the
 * wrapped delegate.
 */
package com.solvalio.tb.content;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.rb.colorspace.ColorModelBase;
import com.solvalio.tb.g.annotations.AnnotationNode;
import com.solvalio.tb.g.visit.ObjectWalker;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.PageInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class CanvasContext extends ContextWrapper implements Element2, Canvas {

	public CanvasContext(Context2 delegate) {
		super(delegate);
	}

	@Override
	public void addText(Check check, String text, boolean fixable) {
		// Passes -1 and a fixed true as the final flag; addTextWithFlags lets the caller choose
		// that flag.
		getOptions().addResult(new PageEntry(check.getCheckpointName(), text, -1, fixable, true));
	}

	@Override
	public void addTextWithFlags(Check check, String text, boolean fixable, boolean editable) {
		getOptions().addResult(new PageEntry(check.getCheckpointName(), text, -1, fixable, editable));
	}

	@Override
	public boolean isEditing() {
		return getDocument().isCmykChecked();
	}

	@Override
	public void commit() {
		getDocument().markTransparent();
	}

	@Override
	public void addItem(ColorModelBase kind) {
		getDocument().markFromKind(kind);
	}

	@Override
	public void accept(ElementVisitor contentVisitor) throws PDFException, ConformanceException {
		contentVisitor.visit(this);
	}

	@Override
	public Iterator<Element2> iterator() {
		ChainedIterator chain = new ChainedIterator();
		PdfDictionary catalog = getDocument().catalog;
		// Each call gives the walker a new empty set, so nothing recorded in it carries over
		// between iterations.
		chain.add(Collections.singletonList(new ObjectWalker(catalog, this, new HashSet<>())).iterator());
		// Pages come after the catalog walker, because the chain drains its iterators in the order
		// they were added.
		chain.add(new ElementIterator2(getDocument().pages.iterator()));
		return chain;
	}

	private class ElementIterator2 implements Iterator<Element2> {

		Iterator<PageInfo> elements;

		public ElementIterator2(Iterator<PageInfo> elements) {
			this.elements = elements;
		}

		@Override
		public boolean hasNext() {
			return elements.hasNext();
		}

		@Override
		public Element2 next() {
			PageInfo pageInfo = elements.next();
			// Each page is wrapped only when reached, in an AnnotationNode bound to this outer
			// context.
			return new AnnotationNode(CanvasContext.this, pageInfo);
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

	}
}
