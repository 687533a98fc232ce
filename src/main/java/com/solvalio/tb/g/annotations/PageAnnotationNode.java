/*
 * Node for a group of collected render objects drawn with their own resources, such as a pattern
 * or appearance stream. It takes page info from its parent but answers getEffectiveResources with
 * the resources given at construction. Its children come from ShapeIterator with this node as
 * owner, so they see those resources.
 */
package com.solvalio.tb.g.annotations;

import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.tb.content.Element2;
import com.solvalio.tb.content.ElementVisitor;
import com.solvalio.tb.parser.ConformanceException;

import java.util.Iterator;
import java.util.Vector;

public class PageAnnotationNode extends AnnotatedNodeBase implements Element2 {
	private Vector<AbstractRenderObject> items;
	private PageResources resources;
	
	public PageAnnotationNode(Vector<AbstractRenderObject> items, AnnotationContext parent, PageResources rez) {
		super(parent);
		this.items = items;
		this.resources = rez;
	}
	
	@Override
	public PageResources getEffectiveResources() {
		return resources;
	}

	@Override
	public Iterator<Element2> iterator() {
		return new ShapeIterator(items, this);
	}

	@Override
	public void accept(ElementVisitor visitor) throws PDFException, ConformanceException {
		visitor.visit(this);
	}
	
}
