/*
 * Holds an ImageElement, in a field named text, as a childless annotation node with fixed bounds.
 * accept dispatches to the visitor's overload for this type; everything else comes from
 * BaseAnnotation.
 */
package com.solvalio.tb.g.annotations2;

import com.solvalio.tb.content.Element2;
import com.solvalio.tb.content.ElementVisitor;
import com.solvalio.tb.g.annotations.AnnotationContext;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.pdf.PDFException;
import com.solvalio.jb.f.path.ImageElement;

import java.awt.geom.Rectangle2D;

public class LinkAnnotation extends BaseAnnotation implements Element2 {
	private ImageElement text;

	public LinkAnnotation(AnnotationContext root, Rectangle2D bounds, ImageElement text) {
		super(root, bounds);
		this.text = text;
	}

	public ImageElement getText() {
		return text;
	}

	@Override
	public void accept(ElementVisitor visitor) throws PDFException, ConformanceException {
		visitor.visit(this);
	}
}
