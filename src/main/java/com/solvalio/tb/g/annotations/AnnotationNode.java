/*
 * Root of one page's annotation tree: it supplies the page info and page resources to its
 * descendants and builds its children in a fixed order. First comes one WidgetNode per page
 * annotation, then one PageAnnotationNode per pattern operator in the page content whose pattern
 * is a Painter, then one element per shape collected from that content, and a DirtyAnnotationNode
 * last. The dirty flag is set by onChange or setContentChanged and read by that trailing node when
 * it is flushed. Check results are recorded against this page's number.
 */
package com.solvalio.tb.g.annotations;

import com.solvalio.graphics.PdfPage;
import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.jb.f.path.ChangeListener2;
import com.solvalio.jb.f.path.ContentCollector;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.content.ShapePainter;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.PatternColorOperator;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.rb.shading.Painter;
import com.solvalio.tb.content.Canvas;
import com.solvalio.tb.content.CanvasWrapper;
import com.solvalio.tb.content.ChainedIterator;
import com.solvalio.tb.content.Element2;
import com.solvalio.tb.content.ElementVisitor;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.PageInfo;
import com.solvalio.tb.parser.PatternRenderContext;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

public class AnnotationNode extends CanvasWrapper implements AnnotationContext, ChangeListener2, Element2 {
	/**
	 * Page this node stands for; its page is read for annotations and content, and its
	 * pageResources serve as the effective resources.
	 */
	private PageInfo annotation;
	/**
	 * Set by onChange or setContentChanged; DirtyAnnotationNode reads it through isContentChanged
	 * to decide whether to write the page back.
	 */
	private boolean dirty;
	public AnnotationNode(Canvas parent, PageInfo annotation) {
		super(parent);
		this.annotation = annotation;
	}

	@Override
	public PageInfo getPageInfo() {
		return annotation;
	}

	@Override
	public PageResources getEffectiveResources() {
		return annotation.pageResources;
	}
	
	@Override
	public void onChange(AbstractRenderObject obj, boolean isForm) {
		this.dirty = true;
	}

	public void setContentChanged(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isContentChanged() {
		return dirty;
	}

	@Override
	public void accept(ElementVisitor visitor) throws PDFException, ConformanceException {
		visitor.visit(this);
	}

	@Override
	public Iterator<Element2> iterator() {
		// Each of the first three sources is built in its own try block, so a PDFException there
		// is printed and only that source is left out while the others still join the chain.
		ChainedIterator chain = new ChainedIterator();
		
		try {
			Iterator<Annotation> rawAnnots = getPageInfo().page.getAnnotations().iterator();
			chain.add(new AnnotationIterator(rawAnnots));
		} catch (PDFException e1) {
			e1.printStackTrace();
		}
		
		try {
			Iterator<ContentOperator> ops = getPageInfo().page.getContents(true).iterator();
			chain.add(new WidgetIterator(ops));
		} catch (PDFException e1) {
			e1.printStackTrace();
		}
		
		// This node is handed to the collector together with the page, and the page content is
		// read again for the collection.
		ContentCollector collector = new ContentCollector((PdfPage)getPageInfo().page, this);
		try {
			Vector<AbstractRenderObject> shapes = collector.collect(getPageInfo().page.getContents(true));
			chain.add(new ShapeIterator(shapes, this));
		} catch (PDFException e1) {
			e1.printStackTrace();
		}
		
		// Added unconditionally and after every other source, so it is the final child reached.
		chain.add(Collections.singletonList((Element2)new DirtyAnnotationNode(this)).iterator());
		
		return chain;
	}
	
	private class AnnotationIterator implements Iterator<Element2> {
		private Iterator<Annotation> source;
		public AnnotationIterator(Iterator<Annotation> i) {
			this.source = i;
		}
		
		@Override
		public boolean hasNext() {
			return this.source.hasNext();
		}
	
		@Override
		public Element2 next() {
			Annotation next = source.next();
			return new WidgetNode(AnnotationNode.this, (PdfAnnotation)next);
		}
	
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	
	private class WidgetIterator implements Iterator<Element2> {
		private Iterator<ContentOperator> source;
		/**
		 * Lookahead holding the Painter that next() will use, or null once the operators are
		 * exhausted.
		 */
		private Painter widget;
		
		// Moves to the next pattern operator whose pattern is a Painter
		private void advance() {
			widget = null;
			while (source.hasNext()) {
				ContentOperator op = source.next();
				if (!(op instanceof PatternColorOperator)) {
					continue;
				}
				
				PatternColorOperator pattern = (PatternColorOperator) op;
				ShapePainter p = pattern.getPattern();
				if (p instanceof Painter) {
					widget = (Painter) p;
					break;
				}
			}
		}
		
		public WidgetIterator(Iterator<ContentOperator> source) {
			this.source = source;
			// Priming the lookahead here lets hasNext be a plain null check.
			advance();
		}
		
		@Override
		public boolean hasNext() {
			if (this.widget == null) {
				return false;
			}
			
			return true;
		}
	
		@Override
		public Element2 next() {
			PatternRenderContext ctx = new PatternRenderContext(widget, getDocument().sourceDocument);
			try {
				Vector<AbstractRenderObject> vector = ctx.getAnnotations();
				PageAnnotationNode node = new PageAnnotationNode(vector, AnnotationNode.this, widget.getResources());
				// Advance only after the node is built, since building it reads the current
				// widget.
				this.advance();
				return node;
			} catch (PDFException e) {
				// A failure reading the pattern's annotations ends the call with
				// NoSuchElementException instead of a node.
				throw new NoSuchElementException();
			}
		}
	
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	
	@Override
	public void addText(Check check, String message, boolean flag) {
		// Records a check result tagged with this page's number; addTextWithFlags does the same
		// and passes the extra forced flag.
		getOptions().addResult(new PageEntry(check.getCheckpointName(), message, getPageInfo().getPageNumber(), flag));
	}
	
	@Override
	public void addTextWithFlags(Check check, String message, boolean flag, boolean forced) {
		getOptions().addResult(new PageEntry(check.getCheckpointName(), message, getPageInfo().getPageNumber(), flag, forced));
	}
}
