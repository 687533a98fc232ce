/*
 * Paragraph view that reports its preferred span plus one as its minimum span, so a box layout
 * does not shrink it below its content.
 */
package com.solvalio.pdf.annotation;

import javax.swing.text.Element;

public class TextElementView extends LayoutParagraphView {
	public TextElementView(Element elem) {
		super(elem);
	}

	@Override
	public float getMinimumSpan(int axis) {
		return super.getPreferredSpan(axis) + 1.0f;
	}
}
