/*
 * Holds a PathElement as a childless annotation node with fixed bounds. accept dispatches to the
 * visitor's overload for this type; the empty iterator, isEditable false and result reporting come
 * from BaseAnnotation.
 */
package com.solvalio.tb.g.annotations2;

import com.solvalio.tb.content.Element2;
import com.solvalio.tb.content.ElementVisitor;
import com.solvalio.tb.g.annotations.AnnotationContext;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.pdf.PDFException;
import com.solvalio.jb.f.path.PathElement;

import java.awt.geom.Rectangle2D;

public class ImageAnnotation extends BaseAnnotation implements Element2 {
	private PathElement image;

	public ImageAnnotation(AnnotationContext root, Rectangle2D bounds, PathElement image) {
		super(root, bounds);
		this.image = image;
	}

	public PathElement getImage() {
		return image;
	}

	@Override
	public void accept(ElementVisitor visitor) throws PDFException, ConformanceException {
		visitor.visit(this);
	}
}
