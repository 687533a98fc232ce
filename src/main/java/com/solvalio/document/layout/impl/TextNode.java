/*
 * Adapts a drawing text element to the TextElement view: font positioning and text properties both
 * come from the element's style set, and the run comes from its frame.
 */
package com.solvalio.document.layout.impl;

import com.solvalio.drawing.model.Positioning;
import com.solvalio.drawing.model.StyleSet;
import com.solvalio.drawing.model.StyledItem;
import com.solvalio.ooxml.drawing3.DrawingResources;
import com.solvalio.pdf.PDFException;
import com.solvalio.document.layout.PageVisitor;
import com.solvalio.document.layout.TextElement;

public class TextNode implements TextElement {

	private com.solvalio.drawing.model.TextElement element;
	private DrawingResources style;

	public TextNode(com.solvalio.drawing.model.TextElement element, DrawingResources style) {
		this.element = element;
		this.style = style;
	}

	@Override
	public void accept(PageVisitor visitor) throws PDFException {
		visitor.visitText(this);
	}

	@Override
	public Positioning getFont() {
		// A missing style set gives null instead of an exception, so an element with no style set
		// returns null from getFont.
		StyleSet style = element.getStyleSet();
		if (style != null)
			return style.getPosition();
		return null;
	}

	@Override
	public StyledItem getRun() {
		return element.getFrame();
	}

	@Override
	public DrawingResources getStyle() {
		return style;
	}

	@Override
	public StyleSet getTextProperties() {
		return element.getStyleSet();
	}
}
