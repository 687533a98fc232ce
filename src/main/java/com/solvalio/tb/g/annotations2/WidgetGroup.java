/*
 * Exposes the glyph procedures of a Type3 font used by a form field as child nodes. Each glyph's
 * operator list is parsed on demand into a PageAnnotationNode that starts from the field's
 * graphics state and uses the font's resources. Visitors that change glyph content call markDirty,
 * and the flush node created by FormFieldAnnotation then calls rebuildGlyphsIfDirty to rebuild the
 * font's glyphs.
 */
package com.solvalio.tb.g.annotations2;

import com.solvalio.tb.content.Element2;
import com.solvalio.tb.content.ElementVisitor;
import com.solvalio.tb.g.annotations.AnnotatedNodeBase;
import com.solvalio.tb.g.annotations.PageAnnotationNode;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.AnnotationContext;
import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.font3.Type3Font;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ContentOperator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

public class WidgetGroup extends AnnotatedNodeBase implements Element2 {
	private Type3Font annotationList;
	private FormFieldAnnotation parentAnnotation;
	private boolean dirty;

	public WidgetGroup(Type3Font annotationList, FormFieldAnnotation parent) {
		super(parent);
		this.annotationList = annotationList;
		this.parentAnnotation = parent;
	}

	public Type3Font getAnnotationList() {
		return annotationList;
	}

	@Override
	public void accept(ElementVisitor visitor) throws PDFException, ConformanceException {
		visitor.visit(this);
	}

	public void markDirty() {
		dirty = true;
	}

	@Override
	public Iterator<Element2> iterator() {
		ArrayList list = annotationList.getGlyphList();
		return new GroupIterator(list.iterator());
	}

	/**
	 * Rebuilds only if markDirty has been called on this group.
	 */
	public void rebuildGlyphsIfDirty() throws PDFException {
		if (dirty)
			annotationList.buildGlyphs();
	}

	private class GroupIterator implements Iterator<Element2> {

		private Iterator<List<ContentOperator>> iterator;

		public GroupIterator(Iterator<List<ContentOperator>> source) {
			iterator = source;
		}

		@Override
		public boolean hasNext() {
			return iterator.hasNext();
		}

		@Override
		public Element2 next() {
			try {
				List<ContentOperator> list = iterator.next();
				// Parsing starts from the parent field's state, so glyph content is read in the
				// graphics state the text was drawn in. This group is passed as the parent of the
				// parsed nodes.
				AnnotationContext parser = new AnnotationContext(annotationList, list, parentAnnotation.getField().getState(),
						getDocument().sourceDocument, WidgetGroup.this);

				Vector<AbstractRenderObject> nodes = parser.getAnnotations();
				return new PageAnnotationNode(nodes, WidgetGroup.this,
						annotationList.getResources());
			} catch (PDFException e) {
				// Iterator.next cannot throw checked exceptions, so a parse failure surfaces as
				// NoSuchElementException, and the PDFException is not attached to it.
				throw new NoSuchElementException();
			}
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
