/*
 * Turns a list of collected render objects into tree elements one at a time. Each next call
 * measures the object's transformed bounds in top-down page coordinates and wraps it in the
 * element class chosen by its runtime type, passing the owner context along.
 */
package com.solvalio.tb.g.annotations;

import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.jb.f.path.ShadingObject;
import com.solvalio.jb.f.path.FormXObject;
import com.solvalio.jb.f.path.ImageElement;
import com.solvalio.jb.f.path.PathElement;
import com.solvalio.jb.f.path.TextElement;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.Element2;
import com.solvalio.tb.g.annotations2.AppearanceAnnotation;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.g.annotations2.ImageAnnotation;
import com.solvalio.tb.g.annotations2.LinkAnnotation;
import com.solvalio.tb.g.annotations2.SignatureAnnotation;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class ShapeIterator implements Iterator<Element2> {
	private Iterator<AbstractRenderObject> shapes;
	private AnnotationContext owner;

	public ShapeIterator(List<? extends AbstractRenderObject> items, AnnotationContext owner) {
		// Copy the list so that iteration does not depend on later changes to the caller's list.
		ArrayList<AbstractRenderObject> list = new ArrayList<AbstractRenderObject>(items);
		this.shapes = list.iterator();
		this.owner = owner;
	}

	@Override
	public boolean hasNext() {
		return shapes.hasNext();
	}

	@Override
	public Element2 next() {
		AbstractRenderObject shape = shapes.next();
		try {
			// Flip the y axis so bounds are measured from the top of the page
			AffineTransform af = new AffineTransform(1.0, 0.0, 0.0, -1.0, 0, owner.getPageInfo().getPageHeight());
			Rectangle2D bounds = af.createTransformedShape(shape.getTransformedBounds()).getBounds2D();
			// Types are tested in this order; an object matching none of them, or a PDFException
			// while reading the page height or bounds, falls through to NoSuchElementException.
			if (shape instanceof TextElement) {
				return new FormFieldAnnotation(owner, bounds, (TextElement)shape);
			} else if (shape instanceof PathElement) {
				return new ImageAnnotation(owner, bounds, (PathElement)shape);
			} else if (shape instanceof ImageElement) {
				return new LinkAnnotation(owner, bounds, (ImageElement)shape);
			} else if (shape instanceof ShadingObject) {
				return new AppearanceAnnotation(owner, bounds, (ShadingObject)shape);
			} else if (shape instanceof FormXObject) {
				return new SignatureAnnotation(owner, bounds, (FormXObject)shape);
			}
		} catch (PDFException e) {
		}
		
		throw new NoSuchElementException();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

}
