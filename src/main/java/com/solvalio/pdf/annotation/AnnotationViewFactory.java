package com.solvalio.pdf.annotation;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * A view factory that creates a {@link TextElementView} for an element.
 */
public class AnnotationViewFactory extends TextViewFactory {

	/**
	 * Every paragraph element gets a TextElementView.
	 */
	@Override
	View createParagraphView(Element elem) {
		return new TextElementView(elem);
	}
}
