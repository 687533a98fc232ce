/*
 * Annotation node for a form XObject. Its children are the XObject's content nodes, walked through
 * a ShapeIterator with this node as parent, and resource lookups such as
 * FormFieldAnnotation.getFontProgram use the resources of the invoked XObject itself.
 */
package com.solvalio.tb.g.annotations2;

import com.solvalio.tb.content.Element2;
import com.solvalio.tb.content.ElementVisitor;
import com.solvalio.tb.g.annotations.AnnotationContext;
import com.solvalio.tb.g.annotations.ShapeIterator;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.jb.f.path.FormXObject;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;

public class SignatureAnnotation extends BaseAnnotation implements Element2 {
	private FormXObject resource;

	public SignatureAnnotation(AnnotationContext root, Rectangle2D bounds, FormXObject resource) {
		super(root, bounds);
		this.resource = resource;
	}

	public FormXObject getResource() {
		return resource;
	}

	@Override
	public PageResources getEffectiveResources() {
		// Assumes the resource's current operation is an XObjectOperator; any other operator makes
		// the cast throw ClassCastException.
		return ((XObjectOperator) resource.getCurrentOperation()).getXObject().getResources();
	}

	@Override
	public void accept(ElementVisitor visitor) throws PDFException, ConformanceException {
		visitor.visit(this);
	}

	@Override
	public Iterator<Element2> iterator() {
		// The ShapeIterator receives the list from copyChildren together with this node, so child
		// nodes resolve resources through this node's getEffectiveResources.
		return new ShapeIterator(resource.copyChildren(), this);
	}

}
