/*
 * Pairs a drawing image with the drawing resources of the source it was collected from, and
 * dispatches to visitImage, which declares no PDFException.
 */
package com.solvalio.document.layout.impl;

import com.solvalio.ooxml.drawing3.DrawingResources;
import com.solvalio.pdf.PDFException;
import com.solvalio.document.layout.ImageElement;
import com.solvalio.document.layout.PageVisitor;

public class ImageNode implements ImageElement {

	private com.solvalio.drawing.model.ImageElement image;
	/**
	 * Set by PageNode to the theme that was current when the image was collected, meaning the
	 * master, layout or slide theme.
	 */
	private DrawingResources style;

	public ImageNode(com.solvalio.drawing.model.ImageElement image, DrawingResources style) {
		this.image = image;
		this.style = style;
	}

	@Override
	public void accept(PageVisitor visitor) throws PDFException {
		visitor.visitImage(this);
	}

	@Override
	public DrawingResources getStyle() {
		return style;
	}

	@Override
	public com.solvalio.drawing.model.ImageElement getImageModel() {
		return image;
	}

}
