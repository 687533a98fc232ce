/*
 * Holds a ShadingObject as a childless annotation node with fixed bounds. accept hands the node to
 * the visitor's matching visit overload, and result reporting comes from BaseAnnotation.
 */
package com.solvalio.tb.g.annotations2;

import com.solvalio.tb.content.Element2;
import com.solvalio.tb.content.ElementVisitor;
import com.solvalio.tb.g.annotations.AnnotationContext;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.pdf.PDFException;
import com.solvalio.jb.f.path.ShadingObject;

import java.awt.geom.Rectangle2D;

public class AppearanceAnnotation extends BaseAnnotation implements Element2 {
	private ShadingObject appearance;

	public AppearanceAnnotation(AnnotationContext root, Rectangle2D bounds, ShadingObject appearance) {
		super(root, bounds);
		this.appearance = appearance;
	}

	public ShadingObject getAppearance() {
		return appearance;
	}

	@Override
	public void accept(ElementVisitor visitor) throws PDFException, ConformanceException {
		visitor.visit(this);
	}

	/**
	 * Overrides the BaseAnnotation default of false, so visitors asking isEditable see this node
	 * as editable.
	 */
	@Override
	public boolean isEditable() {
		return true;
	}
}
